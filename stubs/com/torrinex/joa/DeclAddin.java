// Stand-in for the Outlook add-in framework (com.torrinex.joa), which can't be had here: declares a class as an Office add-in.
package com.torrinex.joa;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
public @interface DeclAddin {
    OfficeApplication application();
    LoadBehavior loadBehavior();
    String friendlyName();
    String description();
}
