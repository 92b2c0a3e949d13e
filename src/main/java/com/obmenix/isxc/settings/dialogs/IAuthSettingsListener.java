/*
 * Callback for a single setting being created, changed or removed, together with the resulting
 * list.
 */
package com.obmenix.isxc.settings.dialogs;

import java.util.List;

public interface IAuthSettingsListener
{
    public static enum ChangeType {CREATED, CHANGED, REMOVED};

    public void settingsChanged(Object setting, ChangeType type, List<?> currentSettings);
}
