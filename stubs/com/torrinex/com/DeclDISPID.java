// Stand-in for the Windows COM bridge (com.torrinex.com), which can't be had here: the DISPID of a generated member.
package com.torrinex.com;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD)
public @interface DeclDISPID { int value(); }
