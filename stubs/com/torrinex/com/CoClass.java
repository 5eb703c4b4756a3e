// Stand-in for the Windows COM bridge (com.torrinex.com), which can't be had here: marks a COM class (CLSID, ProgID).
package com.torrinex.com;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
public @interface CoClass { String guid(); String progId() default ""; }
