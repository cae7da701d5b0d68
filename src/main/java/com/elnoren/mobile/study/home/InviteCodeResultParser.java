/*
 * Turns an invite-code response body into an InviteCodeResult by branching on the integer "result"
 * field. Values 1 and 3 keep only "msg". Values 2, 5 and 6 keep "msg" and also read the "data"
 * object through GsonProvider into InviteCodeResultData, while 4 keeps data only. Any other value
 * records errorCode and errorMsg and may read data from a "msg" object. parse delegates to
 * parseResult, and the JSON work runs in a supplier given to RunUtil.getOrElse, with a new empty
 * InviteCodeResult as the first argument.
 */
package com.elnoren.mobile.study.home;

import android.support.annotation.NonNull;

import com.elnoren.library.json.GsonProvider;
import com.elnoren.library.network.retrofit.ResponseBodyParser;
import com.elnoren.library.util.RunUtil;
import com.elnoren.library.util.ThrowingSupplier;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class InviteCodeResultParser extends ResponseBodyParser {
    @Override
    public Object parse(@NonNull final ResponseBody responseBody) throws IOException {
        return parseResult(responseBody);
    }

    public InviteCodeResult parseResult(@NonNull final ResponseBody responseBody) throws IOException {
        // The body is read once, outside the supplier, so an IOException while reading reaches the
        // caller instead of the supplier; an OkHttp body cannot be read a second time.
        final String json = responseBody.string();
        return RunUtil.getOrElse(new InviteCodeResult(), new ThrowingSupplier<InviteCodeResult>() {
            @Override
            public InviteCodeResult get() throws Throwable {
                InviteCodeResult result = new InviteCodeResult();
                JSONObject jsonObject = new JSONObject(json);
                // optInt gives 0 when "result" is missing or not numeric, so such a response takes
                // the default branch.
                int scanStatus = jsonObject.optInt("result");
                result.setResult(scanStatus);
                switch (scanStatus) {
                    case 1:
                        result.setMsg(jsonObject.optString("msg"));
                        break;
                    case 2:
                        result.setMsg(jsonObject.optString("msg"));
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        // The data object is turned back into a string and then mapped by
                        // GsonProvider onto InviteCodeResultData.
                        result.setData(GsonProvider.fromJson(dataObject.toString(), InviteCodeResultData.class));
                        break;
                    case 3:
                        result.setMsg(jsonObject.optString("msg"));
                        break;
                    case 4:
                        // This case sets no message, so msg keeps whatever value a new
                        // InviteCodeResult starts with.
                        dataObject = jsonObject.optJSONObject("data");
                        result.setData(GsonProvider.fromJson(dataObject.toString(), InviteCodeResultData.class));
                        break;
                    case 5:
                        result.setMsg(jsonObject.optString("msg"));
                        dataObject = jsonObject.optJSONObject("data");
                        result.setData(GsonProvider.fromJson(dataObject.toString(), InviteCodeResultData.class));
                        break;
                    case 6:
                        result.setMsg(jsonObject.optString("msg"));
                        dataObject = jsonObject.optJSONObject("data");
                        result.setData(GsonProvider.fromJson(dataObject.toString(), InviteCodeResultData.class));
                        break;
                    default:
                        // Reached for 0 and for any value outside 1 to 6; here "msg" is read as an
                        // object, not as a string.
                        result.setErrorCode(jsonObject.optInt("errorCode"));
                        result.setErrorMsg(jsonObject.optString("errorMsg"));
                        dataObject = jsonObject.optJSONObject("msg");
                        // If "msg" is not a JSON object, dataObject is null and no data is set;
                        // the error code and message set above are kept.
                        if (dataObject != null) {
                            result.setData(GsonProvider.fromJson(dataObject.toString(),InviteCodeResultData.class));
                        }
                }
            return result;
            }
        });
    }
}
