package com.melsatro;

import android.content.Context;

import com.melsatro.entities.enums.EnvironmentVariables;

/**
 * Reads the settings of the running environment. Each key is a string resource (values/settings.xml)
 * named exactly like the EnvironmentVariables constant.
 */
public class EnvironmentManager {

    private Context _context;

    public EnvironmentManager(Context context) {
        _context = context;
    }

    public String getResourceString(EnvironmentVariables key) {
        int id = _context.getResources().getIdentifier(key.name(), "string", _context.getPackageName());
        return _context.getString(id);
    }
}
