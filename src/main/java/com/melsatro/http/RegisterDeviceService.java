/*
 * Registers the device for push notifications by posting a JSON body to "push/RegisterDevice" on
 * the base URL the environment manager gives for CDPNotificationApi. execute builds the request
 * from the agency name, a device id derived from it and the stored push id, then wraps the
 * caller's callback so a true result first records the registration in StoredPreferences. The
 * reply is requested as text and prepareResponse never parses it.
 */
package com.melsatro.http;

import android.content.Context;

import com.melsatro.MainApplication;
import com.melsatro.db.StoredPreferences;
import com.melsatro.entities.enums.EnvironmentVariables;
import com.melsatro.http.Base.BaseOkHttpService;
import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.Base.HttpAsyncResponse;
import com.melsatro.http.requests.RegisterDeviceRequest;
import com.melsatro.utils.DeviceUtils;
import com.google.gson.Gson;

public class RegisterDeviceService extends BaseOkHttpService<Boolean> {
    public RegisterDeviceService(Context ctx) {
        // The cast requires the application context to be a MainApplication; any other application
        // class fails with ClassCastException.
        super(ctx, ((MainApplication)ctx.getApplicationContext()).getEnvironmentManager().getResourceString(EnvironmentVariables.CDPNotificationApi));
        setResource("push/RegisterDevice");
    }

    public void execute(
            Context ctx,
            BaseServiceResponse<Boolean> serviceResponse) {

        String applicationCode = ((MainApplication) ctx.getApplicationContext()).getEnvironmentManager()
                .getResourceString(EnvironmentVariables.AgencyName);

        String uuidDevice = DeviceUtils.getDeviceId(ctx, applicationCode);

        final StoredPreferences preferences = new StoredPreferences(ctx);

        RegisterDeviceRequest requestObject = new RegisterDeviceRequest();
        requestObject.setDevicePlatform((short)1);
        requestObject.setDeviceSk(uuidDevice);
        requestObject.setPushId(preferences.getPushId());
        requestObject.setAgencyCode(applicationCode);

        Gson gson = new Gson();
        // Gson serialises the request object's fields into the JSON body sent by setPostJSON.
        String json = gson.toJson(requestObject);

        setPostJSON(json);

        super.execute(new BaseServiceResponse<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // The flag is stored before the caller's callback runs, so the caller already sees
                // the device as registered; onError leaves the stored flag untouched.
                if (result)
                    preferences.setPushRegistered(true);
                serviceResponse.onSuccess(result);
            }

            @Override
            public void onError(String error) {
                serviceResponse.onError(error);
            }
        }, HttpAsyncResponse.ResponseType.Text);

    }

    @Override
    protected Boolean prepareResponse(HttpAsyncResponse httpAsyncResponse) {
        return Boolean.TRUE;
    }
}
