/*
 * Stand-in for the client widget library's AdvancedViewVersionChecker: checks
 * that the chosen Advanced View executable is a file that can be run.
 */
package com.obmenix.isxc.widgetutils.av;

import java.io.File;

import org.eclipse.swt.widgets.Shell;

public class AdvancedViewVersionChecker {

    private final String path;

    /** The shell is where the real checker reports its progress; the check here needs none. */
    public AdvancedViewVersionChecker(Shell shell, String path) {
        this.path = path;
    }

    /** True when the path names an existing file that this user may execute. */
    public boolean check() {
        File file = new File(path.trim());
        return file.isFile() && file.canExecute();
    }
}
