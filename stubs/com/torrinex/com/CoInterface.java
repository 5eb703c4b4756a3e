// Stand-in for the Windows COM bridge (com.torrinex.com), which can't be had here: marks a COM interface (IID).
package com.torrinex.com;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
public @interface CoInterface { String guid(); }
