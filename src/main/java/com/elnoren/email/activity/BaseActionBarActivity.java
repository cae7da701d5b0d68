/*
 * Same action-bar scaffolding as ActionBarSwipeActivity, but built directly on AppCompatActivity,
 * so no swipe-back layout is attached. onCreate drops the window title, sets the subclass layout,
 * creates the preference helper, registers with AppManager and only then calls initData. The bar
 * helpers look up fixed view ids each time they are called, and finish suppresses the exit
 * animation.
 */
package com.elnoren.email.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.config.Constants;
import com.elnoren.email.fragment.LoadingDialogFragment;
import com.elnoren.email.utils.AppManager;
import com.elnoren.email.utils.PreferenceHelper;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public abstract class BaseActionBarActivity extends AppCompatActivity {

    protected PreferenceHelper spConfig;

    private LoadingDialogFragment dialogFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 给窗体设置没有标题栏效果
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // requestWindowFeature has to come before any content is added, so it precedes both
        // super.onCreate and setContentView.
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        if (spConfig == null) {
            spConfig = new PreferenceHelper(BaseActionBarActivity.this, Constants.SP_CONFIG_INFO);
        }
        AppManager.getInstance().addActivity(this);
        // initData is called last so that the layout and spConfig are ready. initView and
        // initListener are never called here, so subclasses invoke them.
        initData(savedInstanceState);
    }

    /**
     * 子类必须设置的方法
     * @return layoutResId
     */
    protected abstract int getLayoutId();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initView();

    protected abstract void initListener();

    protected void setBarTitle(String actionBarTitle) {
        TextView tvActionBar = ((TextView) findViewById(R.id.tv_actionbar));
        tvActionBar.setText(actionBarTitle);
    }

    /**
     * Hides with INVISIBLE, keeping the picture's space in the bar layout.
     */
    protected void setBarPicVisible(boolean isShow) {
        if (isShow) {
            findViewById(R.id.bar_iv_pic).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.bar_iv_pic).setVisibility(View.INVISIBLE);
        }
    }

    protected void setSendVisible(boolean isShow) {
        if (isShow) {
            findViewById(R.id.actionbar_tv_send).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.actionbar_tv_send).setVisibility(View.INVISIBLE);
        }
    }

    protected void setSendClickListener(View.OnClickListener listener) {
        findViewById(R.id.actionbar_tv_send).setOnClickListener(listener);
    }

    protected void setBackClickListener() {
        findViewById(R.id.iv_jiantou).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * A new fragment replaces the stored one on each call, so only the latest can be dismissed
     * through dismissLoadingFragment.
     */
    protected void showLoadingFragment(int id) {
        dialogFragment = LoadingDialogFragment.newInstance(id);
        dialogFragment.showDialog(getSupportFragmentManager());
    }

    protected void dismissLoadingFragment() {
        if (dialogFragment != null) {
            dialogFragment.dismissProgressDialog();
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Passing 0 for both animations right after super.finish turns off the transition, so the
     * screen closes without animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
