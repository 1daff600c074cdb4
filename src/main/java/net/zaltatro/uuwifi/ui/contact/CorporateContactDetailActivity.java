/*
 * Shows one corporate directory entry passed as a CorporateContactBean under
 * "EXTRA_CORPORATE_DETAIL". xUtils injects the annotated views after setContentView, then initData
 * fills the header and optional fields in bindContact and builds the number list in setupList.
 * Phone numbers go into two parallel lists, values and labels, which DetailAdapter reads by
 * position to draw rows with a dial button, while company, department, post, sex and remark rows
 * are hidden when empty. Without the extra neither bindContact nor setupList runs, so only the
 * back button and default title set in initView appear.
 */
package net.zaltatro.uuwifi.ui.contact;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.ApiConstants;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.bean.CorporateContactBean;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CorporateContactDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Annotated fields stay null until x.view().inject runs in initParams, so no hook may touch
     * them before that.
     */
    @ViewInject(R.id.tv_avatar)
    TextView avatarView;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.iv_left)
    private ImageView backButton;

    @ViewInject(R.id.ll_activity_corporate_detail_post)
    LinearLayout postLayout;
    @ViewInject(R.id.tv_activity_corporate_detail_post)
    TextView postView;
    //sex
    @ViewInject(R.id.ll_activity_corporate_detail_sex)
    LinearLayout sexLayout;
    @ViewInject(R.id.tv_activity_corporate_detail_sex)
    TextView sexView;
    //remark
    @ViewInject(R.id.ll_activity_corporate_detail_remark)
    LinearLayout remarkLayout;
    @ViewInject(R.id.tv_activity_corporate_detail_remark)
    TextView remarkView;

    @ViewInject(R.id.v_activity_corporatedetail_line)
    View divider;

    private CorporateContactBean corporateContact;

    @ViewInject(R.id.lv_activity_corporatedetail)
    ListView detailList;

    /**
     * Created on the first setupList call and reused afterwards.
     */
    private DetailAdapter detailAdapter = null;
    @ViewInject(R.id.ll_activity_corporate_detail_company)
    LinearLayout companyLayout;
    @ViewInject(R.id.tv_activity_corporate_detail_company)
    TextView companyView;
    @ViewInject(R.id.ll_activity_corporate_detail_dept)
    LinearLayout deptLayout;
    @ViewInject(R.id.tv_activity_corporate_detail_dept)
    TextView deptView;

    /**
     * Parallel lists: values holds a number and labels, at the same index, the string resource
     * naming its kind; bindContact always appends to both together.
     */
    private List<String> values = new ArrayList<>();
    private List<Integer> labels = new ArrayList<>();

    @Override
    protected void initParams(Bundle savedInstanceState) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }
        // The content view must be set before injection, because inject looks the annotated ids up
        // in it.
        setContentView(R.layout.activity_corporate_contact_detail);
        x.view().inject(this);

    }

    @Override
    protected void initView() {

        backButton.setImageResource(R.drawable.icon_common_back);
        // Default title, replaced by the contact's name in bindContact.
        titleView.setText(getString(R.string.activity_contact_detail_title));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent i = this.getIntent();
        // The extra is read as a Serializable and cast; bindContact must run before setupList so
        // the lists are filled when the adapter first counts them.
        if (IntentUtils.hasExtra(i, "EXTRA_CORPORATE_DETAIL")) {
            corporateContact = (CorporateContactBean) i.getSerializableExtra("EXTRA_CORPORATE_DETAIL");
            bindContact();
            setupList();
        }
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }

    private void bindContact() {
        if (corporateContact != null) {
            titleView.setText(corporateContact.getName());
            String mobile = corporateContact.getMobile();
            String phonenum = corporateContact.getPhonenum();
            String telephone = corporateContact.getTelephone();
            // Only non-empty numbers are kept, always in the order mobile, phonenum, telephone;
            // for example with only mobile and telephone set the rows are mobile at 0 and
            // telephone at 1.
            if (!TextUtils.isEmpty(mobile)) {
                values.add(mobile);
                labels.add(R.string.str_activity_corporate_detail_mobile);
            }
            if (!TextUtils.isEmpty(phonenum)) {
                values.add(phonenum);
                labels.add(R.string.str_activity_corporate_detail_phonenum);
            }
            if (!TextUtils.isEmpty(telephone)) {
                values.add(telephone);
                labels.add(R.string.str_activity_corporate_detail_telphone);
            }
            String company = corporateContact.getCompany();
            String dept = corporateContact.getDept();
            String post = corporateContact.getPost();
            String sex = corporateContact.getSex();
            String remark = corporateContact.getRemark();
            // Each optional row is hidden when its value is empty; the text is still set, so a
            // hidden row holds an empty or null value.
            companyLayout.setVisibility(TextUtils.isEmpty(company) ? View.GONE : View.VISIBLE);
            companyView.setText(company);
            deptLayout.setVisibility(TextUtils.isEmpty(dept) ? View.GONE : View.VISIBLE);
            deptView.setText(dept);
            postLayout.setVisibility(TextUtils.isEmpty(post) ? View.GONE : View.VISIBLE);
            postView.setText(post);
            sexLayout.setVisibility(TextUtils.isEmpty(sex) ? View.GONE : View.VISIBLE);
            // M and F, in either case, map to localized strings and any other value is shown as it
            // is; for example "m" shows the man string and "X" shows X.
            if ("M".equalsIgnoreCase(sex)) {
                sexView.setText(R.string.str_activity_corporate_detail_sex_man);
            } else if ("F".equalsIgnoreCase(sex)) {
                sexView.setText(R.string.str_activity_corporate_detail_sex_woman);
            } else {
                sexView.setText(sex);
            }
            remarkLayout.setVisibility(TextUtils.isEmpty(remark) ? View.GONE : View.VISIBLE);
            remarkView.setText(remark);
        }
        Random random = new Random();
        float v = random.nextFloat();
        // Random colour index in [0, length), computed the same way as in the other detail screen.
        int position = (int) (v * AppConstants.ThemeConfig.themeColors.length);
        avatarView.setBackground(AppUtils.createOvalDrawable(AppConstants.ThemeConfig.themeColors[position]));
        // The avatar letter is the first character of the name, or blank when there is no name.
        String name = corporateContact == null ? null : corporateContact.getName();
        avatarView.setText(TextUtils.isEmpty(name) ? "" : String.valueOf(name.charAt(0)));
        // The divider appears only when at least one number row exists.
        divider.setVisibility(values.size() == 0 ? View.GONE : View.VISIBLE);
    }

    private void setupList() {
        // The first call creates and attaches the adapter; later calls only refresh it from the
        // current lists.
        if (detailAdapter == null) {
            detailAdapter = new DetailAdapter();
            detailList.setAdapter(detailAdapter);
        } else {
            detailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Caches a row's child views in its tag so recycled rows skip findViewById.
     */
    private class DetailViewHolder {
        TextView typeView;
        TextView numberView;
        ImageView dialButton;
    }

    private class DetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns zero rows whenever the two lists differ in length, so getView never reads
            // past the shorter one.
            return labels.size() != values.size() ? 0 : values.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are not exposed as items; getView reads values and labels directly by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final String number;
            DetailViewHolder holder;
            // A null convertView means a fresh row is inflated and its holder stored in the tag;
            // otherwise the recycled row's holder is reused.
            if (convertView == null) {
                convertView = View.inflate(CorporateContactDetailActivity.this, R.layout.item_corporate_number, null);
                holder = new DetailViewHolder();
                holder.typeView = (TextView) convertView.findViewById(R.id.tv_item_corporate_contactdetail_type);
                holder.numberView = (TextView) convertView.findViewById(R.id.tv_item_corporate_contactdetail_num);
                holder.dialButton = (ImageView) convertView.findViewById(R.id.dial_outcall);
                convertView.setTag(holder);
            } else {
                holder = (DetailViewHolder) convertView.getTag();
            }
            int typeId = labels.get(position);
            holder.typeView.setText(typeId);

            number = values.get(position);
            holder.numberView.setText(number);

            // A new listener is made on every bind and captures the final number, so a recycled
            // row always dials the number it currently shows.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.dial_outcall:
                            // Dials prefixCodeA followed by the number, with an empty display
                            // name.
                            AppUtils.openCallActivity(CorporateContactDetailActivity.this, "call_out",
                                    ApiConstants.CodePrefixes.prefixCodeA + number, "");
                            break;
                    }
                }
            };
            holder.dialButton.setOnClickListener(listener);
            return convertView;
        }
    }

}
