/*
 * Shows one contact's profile. The Contact comes from the launching intent and fills the title,
 * and its person id drives the avatar request, the chat screen, the archive screen and a POST to a
 * user-info service. The reply is parsed into an OtherUser that fills the school and class rows
 * through setupView, and its grade, childId and childName are kept in fields. issucess is shared
 * between the request callbacks and the archive button, which does nothing until a reply has
 * arrived. Teachers get a clickable class row that opens their subject list, parents see their
 * class name, and other user types have the row hidden.
 */
package net.cylalix.app.country.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import net.cylalix.app.country.R;
import net.cylalix.app.country.db.Contact;
import net.cylalix.app.country.entity.OtherUser;
import net.cylalix.app.country.http.AjaxCallBack;
import net.cylalix.app.country.http.AjaxParams;
import net.cylalix.app.country.http.FinalHttp;
import net.cylalix.app.country.log.Log;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.archives.ArchivesGroupUpActivity;
import net.cylalix.app.country.ui.message.ChatActivity;
import net.cylalix.app.country.ui.settings.ClassSubjectActivity;
import net.cylalix.app.country.widget.RoundedImageView;

import org.json.JSONException;

public class ContactInfoActivity extends BaseActivity {

    private ImageButton leftBtn;

    private TextView title;

    private RoundedImageView userPhoto;

    private ImageButton chatBtn;

    private ImageButton zoneBtn;

    private TextView tv_school;

    private TextView extra_tv;

    private LinearLayout classLayoutParent;

    private LinearLayout classLayout;

    private TextView s_extra;
    
    private LinearLayout schoolLayout;

    /**
     * Read from the "contact" extra and dereferenced at once in initUI, so the launching intent
     * must carry it.
     */
    private Contact contact;

    /**
     * Filled from the info reply; of the three, only childId is read again, when it is handed to
     * the archive screen.
     */
    String grade = "";
    String childId = "";
    String childName = "";

    /**
     * Set true by any successful reply, even an empty or unparseable one, and false on failure;
     * the archive button checks it.
     */
    boolean issucess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_info_view);
        initUI();
    }

    private void initUI() {
        contact = (Contact) getIntent().getSerializableExtra("contact");

        title = (TextView) findViewById(R.id.title);
        title.setText(contact.getName());

        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        leftBtn.setVisibility(View.VISIBLE);

        userPhoto = (RoundedImageView) findViewById(R.id.userPhoto);

        String diandino = contact.getPersonId();
        String userHeadUri = "http://api.messenger.example/edu_messenger/usermanage/queryHead?diandino=" + diandino;
        ImageLoader.getInstance().displayImage(userHeadUri, userPhoto);
        // After the first display request, the avatar URL is evicted from both the shared memory
        // cache and the disk cache. The display call below therefore cannot be served from a
        // stored copy and fetches the image again.
        MemoryCache memoryCache = ImageLoader.getInstance().getMemoryCache();
        DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
        MemoryCacheUtils.removeFromCache(userHeadUri, memoryCache);
        DiskCacheUtils.removeFromCache(userHeadUri, diskCache);
        
        ImageLoader.getInstance().displayImage(
            "http://api.messenger.example/edu_messenger/usermanage/queryHead?diandino=" + contact.getPersonId(), userPhoto);

        chatBtn = (ImageButton) findViewById(R.id.chatBtn);

        zoneBtn = (ImageButton) findViewById(R.id.zoneBtn);

        chatBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens a one-to-one chat: isGroup is 0, and the contact's id goes under both
                // chatId and personId.
                Intent intent = new Intent(ContactInfoActivity.this, ChatActivity.class);
                intent.putExtra("chatId", contact.getPersonId());
                String realName = contact.getName();
                intent.putExtra("chatName", realName);
                intent.putExtra("chatUserType", contact.getUserType());
                intent.putExtra("isGroup", 0);
                intent.putExtra("personId", contact.getPersonId());
                intent.putExtra("flag", 1);
                
                startActivity(intent);
            }
        });

        zoneBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(issucess){
                    // A null childId becomes "" before it is passed on; a non-empty one is kept as
                    // is.
                    childId=TextUtils.isEmpty(childId)?"":childId;
                    ArchivesGroupUpActivity.launch(ContactInfoActivity.this, contact.getPersonId(), 
                            contact.getUserType(), contact.getName(), childId);
                }
            }
        });

        tv_school = (TextView) findViewById(R.id.s_school);
        extra_tv = (TextView) findViewById(R.id.extra_tv);
        s_extra = (TextView) findViewById(R.id.s_extra);
        
        schoolLayout = (LinearLayout) findViewById(R.id.schoolLayout);
        classLayout=(LinearLayout) findViewById(R.id.classLayout);
        
        classLayoutParent = (LinearLayout) findViewById(R.id.classLayoutParent);
        // Runs after every view is looked up, because setupView, which the reply triggers, writes
        // into tv_school, extra_tv, s_extra and the class layouts.
        loadData();
    }

    /**
     * Posts the contact's personId. The progress dialog opens in onStart and is dismissed on both
     * success and failure.
     */
    private void loadData() {

        AjaxParams params = new AjaxParams();
        params.put("personId", contact.getPersonId());

        FinalHttp fh = new FinalHttp();
        fh.post("http://api.messenger.example/edu_messenger/dataService/getUserInfoById", params, new AjaxCallBack<String>() {

            @Override
            public void onStart() {
                showDialog();
            }

            @Override
            public void onSuccess(String t) {
                dismissdialog();
                Log.d(t);
                issucess = true;
                // An empty body leaves the views as laid out. A JSONException is printed and also
                // leaves them, while issucess is already true.
                if (!TextUtils.isEmpty(t)) {
                    OtherUser otherUser;
                    try {
                        otherUser = OtherUser.parseJSON(t);
                        grade = otherUser.getGrade();
                        childId = otherUser.getChildId();
                        childName = otherUser.getChildName();
                        setupView(otherUser);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                dismissdialog();
                issucess = false;
                Toast.makeText(ContactInfoActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * A null otherUser changes nothing. The school name is set first, then userType picks the
     * branch: "1" makes the class row clickable, "2" shows the class name, and any other non-empty
     * value hides the row. A null or empty type leaves the row as the layout has it.
     */
    private void setupView(final OtherUser otherUser) {
        if (otherUser != null) {
            tv_school.setText(otherUser.getOrganame());
            final String userType = otherUser.getUsertype();
            if(!TextUtils.isEmpty(userType)){
                if(userType.equals("1")){
                    // 老师
                    extra_tv.setText(R.string.settings_extra);
                    classLayout.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ContactInfoActivity.this, ClassSubjectActivity.class);
                            // Reads the subject list from otherUser when the row is clicked, which
                            // is why the parameter is declared final.
                            intent.putExtra("teachesubjectlist", otherUser.getTeachesubjectlist());
                            startActivity(intent);
                        }
                    });
                    classLayoutParent.setVisibility(View.VISIBLE);
                    // Only this branch places a right-arrow icon at the end of s_extra; the parent
                    // branch below clears all four drawables.
                    s_extra.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_arrow_r, 0);
                }
                else if(userType.equals("2")){
                    // 家长
                    extra_tv.setText(R.string.settings_extra1);
                    s_extra.setText(otherUser.getClassname());
                    
                    classLayoutParent.setVisibility(View.VISIBLE);
                    s_extra.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                else {
                    classLayoutParent.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
