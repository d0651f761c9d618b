/*
 * Builds the personal page from the user object cached by the application and the account kept in
 * preferences, and sends taps on its entries to other screens. onCreateView only inflates the
 * layout. onActivityCreated then calls initUI, which looks up views and wires listeners through
 * getView(). onResume runs after that and again on every return: it re-reads the cached user for
 * the name and asks the server for the avatar URL, so a profile edited on another screen is shown
 * when the user comes back. Every tap on a wired entry goes through the single onClick switch,
 * keyed by view id.
 */
package net.cylalix.app.country.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.http.AjaxCallBack;
import net.cylalix.app.country.http.FinalHttp;
import net.cylalix.app.country.ui.app.AppTeachCollectionActivity;
import net.cylalix.app.country.ui.contact.CountryContactActivity;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.widget.RoundedImageView;

public class MeFragment extends Fragment implements View.OnClickListener {

    private TextView title;
    private ImageButton leftBtn;
    private View headView;
    private TextView name, account;
    private ImageView profession;
    /**
     * Cached current user, read in initUI and read again in initUserName; its user type picks the
     * profession icon.
     */
    private JyUser jyUser;
    private TextView mycollect, setting, qrCode, wenzhang, xiangce, kechengbiao;
    private RoundedImageView iv_photo;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initUI runs here rather than in onCreateView because it finds views through getView(),
        // which is only set once onCreateView has returned.
        initUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, layout params on the layout's root element are not applied; the
        // fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.settings_fragment_me, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initUI() {
        jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        title = (TextView) getView().findViewById(R.id.title);
        title.setText("我");
        leftBtn = (ImageButton) getView().findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back button closes the whole hosting activity rather than popping this
                // fragment.
                getActivity().finish();
            }
        });
        headView = getView().findViewById(R.id.settings_user);
        iv_photo = (RoundedImageView) headView.findViewById(R.id.iv_photo);
        mycollect = (TextView) getView().findViewById(R.id.mycollect);
        setting = (TextView) getView().findViewById(R.id.setting);
        qrCode = (TextView) getView().findViewById(R.id.qrCode);
        wenzhang = (TextView) getView().findViewById(R.id.wenzhang);
        xiangce = (TextView) getView().findViewById(R.id.xiangce);
        kechengbiao = (TextView) getView().findViewById(R.id.kebiao);

        wenzhang.setOnClickListener(this);
        xiangce.setOnClickListener(this);
        kechengbiao.setOnClickListener(this);

        // The user card opens the profile screen through the settings_user case in onClick.
        headView.setOnClickListener(this);
        mycollect.setOnClickListener(this);
        setting.setOnClickListener(this);
        qrCode.setOnClickListener(this);
        getView().findViewById(R.id.account_and_safety).setOnClickListener(this);

        name = (TextView) getView().findViewById(R.id.name);
        account = (TextView) getView().findViewById(R.id.account);
        profession = (ImageView) getView().findViewById(R.id.profession);

        // The account comes from preferences rather than jyUser and is set only once here; the
        // name is set in onResume instead.
        account.setText("账号：" + EyuPreference.I().getAccount());

        // Types "0", "1" and "2" each set a different icon, and all three show the contacts row
        // and wire its click. For any other value the icon and the row keep their layout defaults,
        // and taps on contacts are not routed here.
        String type = jyUser.getUsertype();
        if (type.equals("0")) {
            profession.setImageResource(R.drawable.ico_student);
            getView().findViewById(R.id.lay_contacts).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.contacts).setOnClickListener(this);
        } else if (type.equals("1")) {
            profession.setImageResource(R.drawable.ico_teacher);
            getView().findViewById(R.id.lay_contacts).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.contacts).setOnClickListener(this);
        } else if (type.equals("2")) {
            profession.setImageResource(R.drawable.ico_parent);
            getView().findViewById(R.id.lay_contacts).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.contacts).setOnClickListener(this);
        }
    }

    /**
     * Reads the cache again on each resume, so a name changed on another screen shows up here.
     */
    private void initUserName() {
        jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        name.setText(jyUser.getName());
    }

    /**
     * leftBtn is null until initUI has run, so an earlier call does nothing.
     */
    public void showBack() {
        if (leftBtn != null) {
            leftBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case maps one view id to one target screen; only views registered with this
        // listener reach it.
        switch (v.getId()) {
            case R.id.contacts:
                Intent contactsIntent = new Intent(getActivity(), CountryContactActivity.class);
                startActivity(contactsIntent);
                break;
            case R.id.settings_user:
                Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.wenzhang:
                // The article, album and timetable entries all open the same preview activity and
                // differ only in the URL constant. Each passes isShowTitleBar as false.
                Intent intent5 = new Intent(getActivity(), SettingPreviewH5Activity.class);
                intent5.putExtra("h5_url", HttpActions.ARTUCLE_URL);
                intent5.putExtra("isShowTitleBar", false);
                startActivity(intent5);
                break;
            case R.id.xiangce:
                Intent intent6 = new Intent(getActivity(), SettingPreviewH5Activity.class);
                intent6.putExtra("h5_url", HttpActions.PHOT0_GALLERY_URL);
                intent6.putExtra("isShowTitleBar", false);
                startActivity(intent6);
                break;
            case R.id.kebiao:
                Intent intent7 = new Intent(getActivity(), SettingPreviewH5Activity.class);
                intent7.putExtra("h5_url", HttpActions.CLASS_SCHEDULE);
                intent7.putExtra("isShowTitleBar", false);
                startActivity(intent7);
                break;
            case R.id.setting:
                Intent intent2 = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent2);
                break;
            case R.id.mycollect:
                Intent intent3 = new Intent(getActivity(), AppTeachCollectionActivity.class);
                startActivity(intent3);
                break;
            case R.id.qrCode:
                Intent intent4 = new Intent(getActivity(), QRCodeActivity.class);
                startActivity(intent4);
                break;
            case R.id.account_and_safety:
                Intent intent9 = new Intent(getActivity(), AccountSafetyActivity.class);
                startActivity(intent9);
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display this runs after onActivityCreated, so name is already bound when
        // initUserName writes to it.
        initUserName();
        getUserPhoto();
    }

    /**
     * 个人头像
     */
    private void getUserPhoto() {
        FinalHttp http = new FinalHttp();
        // The person id is joined with "&id=", so it is added after whatever query the constant
        // already carries.
        String url = HttpActions.GET_USER_PHOTO + "&id=" + EyuPreference.I().getPersonId();
        http.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // The response body is used directly as the image URL. An empty body leaves the
                // current picture, and a failure only reaches the base callback.
                if (!TextUtils.isEmpty(s)) {
                    ImageLoader.getInstance().displayImage(s, iv_photo, EyuApplication.defaultOptions());
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }
}
