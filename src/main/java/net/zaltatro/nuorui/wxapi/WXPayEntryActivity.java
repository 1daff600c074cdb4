package net.zaltatro.nuorui.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.uuwifi.ApiConstants;

/**
 * 微信支付回调
 * WeChat starts this activity of the app's package with its answer to a payment. The SDK reads the
 * answer; its error code and text go out as the local broadcast ACTION_WX_PAY_FINISH
 * (EXTRA_WX_PAY_CODE, EXTRA_WX_PAY_REASON) that the pay screens wait for. Nothing is shown.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, ApiConstants.WeChatConfig.wechatAppId).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent("ACTION_WX_PAY_FINISH");
            intent.putExtra("EXTRA_WX_PAY_CODE", resp.errCode);
            intent.putExtra("EXTRA_WX_PAY_REASON", resp.errStr);
            IntentUtils.sendBroadcast(intent);
        }
    }
}
