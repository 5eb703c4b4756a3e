// Stand-in for the Outlook add-in framework (com.torrinex.joa), which can't be had here: the Office host an add-in is for.
package com.torrinex.joa;

public enum OfficeApplication { Outlook }
