/*
 * Ties a Mosby presenter to the activity lifecycle: after the base onCreate it builds one through
 * createPresenter() and attaches this activity as its view, and before the base onDestroy it
 * detaches it again.
 */
package net.cylalix.app.country.ui;

import android.os.Bundle;

import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;

/**
 * MVP 界面的基类（Mosby）：onCreate 时用 createPresenter() 建出 presenter 并把本界面作为 view
 * 交给它，onDestroy 时解除。其余同 BaseActivity（加载框、权限等）。
 */
public abstract class BaseMvpActivity<V extends MvpView, P extends MvpPresenter<V>> extends BaseActivity
		implements MvpView {

	protected P presenter;

	public abstract P createPresenter();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presenter = createPresenter();
		presenter.attachView((V) this);
	}

	@Override
	protected void onDestroy() {
		presenter.detachView(false);
		super.onDestroy();
	}
}
