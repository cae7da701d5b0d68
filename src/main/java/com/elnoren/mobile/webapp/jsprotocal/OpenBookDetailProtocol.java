/*
 * Opens a book detail screen from the page's JSON, choosing the target activity by the numeric
 * source field. Sources 0 and 2 go through WeiXinLoadingActivity with the book detail keys in a
 * Bundle. Sources 1, 6, 7, 8 and 10 open OpdsBookDetailActivity with only the book id. Any other
 * source opens nothing.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.weixin.WeiXinLoadingActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.bookstore.ui.OpdsBookDetailActivity;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开图书详情
 */
@JsProtocol(protocolName = "CLIENT_OPEN_BOOK_DETAIL")
public class OpenBookDetailProtocol extends BaseJsProtocol {

    public OpenBookDetailProtocol(Activity activity2, WebClient webClient) {
        super(activity2, webClient);
    }

    @Override
    public void handleProtocol(String args) {
        openBookDetail(args);
    }

    /**
     * @param args 参数 {d,dxNumber,languageType,source}
     */
    private void openBookDetail(String args) {
        try {
            JSONObject jsonObject = new JSONObject(args);
            String d = jsonObject.optString("d", "");
            String dxNumber = jsonObject.optString("dxNumber", "");
            // The id comes from dxNumber, or from bookuid when dxNumber is missing or empty.
            if (StringUtils.isEmpty(dxNumber)) {
                dxNumber = jsonObject.optString("bookuid", "");
            }
            String languageType = jsonObject.optString("languageType", "");
            // A missing source reads as 0, so it falls into the first branch.
            int source = jsonObject.optInt("source");

            if (source == 0 || source == 2) {
                Bundle bundle = new Bundle();
                bundle.putCharSequence(BookDetailActivity.KEY_D, d);
                bundle.putCharSequence(BookDetailActivity.KEY_DX_NUMBER, dxNumber);
                // The flag is true only for the exact string "0"; a missing languageType gives ""
                // and therefore false.
                bundle.putBoolean(BookDetailActivity.KEY_LANGUAGE_TYPE, languageType.equals("0"));
                bundle.putInt("_key_WeiXinLoading_type", 1);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(getActivity(), WeiXinLoadingActivity.class);
                getActivity().startActivity(intent);
            } else if (source == 1 || source == 6 || source == 7 || source == 8 || source == 10) {
                Activity activity2 = getActivity();
                Intent intent = new Intent(activity2, OpdsBookDetailActivity.class);
                intent.putExtra(OpdsBookDetailActivity.KEY_BOOK_ID, dxNumber);
                getActivity().startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
