/*
 * Lists the corporate contacts of one department, named by the "EXTRA_CORPORATE_DEPT" string
 * extra, loaded through CorporateContactDao and shown under that name as the title. Each row shows
 * the contact's name and a letter avatar coloured by row position. Tapping a row opens
 * CorporateContactDetailActivity with that contact under "EXTRA_CORPORATE_DETAIL". Without the
 * extra the list is attached empty.
 */
package net.zaltatro.uuwifi.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.bean.CorporateContactBean;
import net.zaltatro.uuwifi.contact.CorporateContactDao;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DeptContactActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.iv_left)
    private ImageButton backButton;
    @ViewInject(R.id.lv_dept_contact)
    private ListView deptList;

    private ArrayAdapter<CorporateContactBean> contactAdapter;
    /**
     * The adapter is built over this same instance, so onItemClick's position indexes the same
     * rows the list shows.
     */
    private List<CorporateContactBean> contacts;
    private CorporateContactDao deptRepository;

    @Override
    protected void initParams(Bundle savedInstanceState) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_dept_contact);
        // Injection needs the content view set first, since it looks the annotated ids up in it.
        x.view().inject(this);

    }

    @Override
    protected void initView() {
        backButton.setImageResource(R.drawable.icon_common_back);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        deptRepository = new CorporateContactDao();
        contacts = new ArrayList<>();
        contactAdapter = new DeptContactAdapter(DeptContactActivity.this, R.layout.item_dept_contact, contacts);
        Intent i = this.getIntent();
        if (IntentUtils.hasExtra(i, "EXTRA_CORPORATE_DEPT")) {
            String dept = i.getStringExtra("EXTRA_CORPORATE_DEPT");
            titleView.setText(dept);
            // The department's contacts are appended into the adapter's backing list before the
            // adapter is attached below.
            contacts.addAll(deptRepository.getContactsByDept(dept));
            contactAdapter.notifyDataSetChanged();
        }
        deptList.setAdapter(contactAdapter);
    }

    @Override
    protected void initListener() {
        deptList.setOnItemClickListener(this);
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CorporateContactBean contact = contacts.get(position);
        Intent i = new Intent(DeptContactActivity.this, CorporateContactDetailActivity.class);
        // Read back in CorporateContactDetailActivity with getSerializableExtra under the same
        // key.
        i.putExtra("EXTRA_CORPORATE_DETAIL", contact);
        startActivity(i);
    }


    private class DeptContactViewHolder {
        private TextView nameView;
        private TextView avatarView;
    }

    private class DeptContactAdapter extends ArrayAdapter<CorporateContactBean> {

        private Context context;
        private int resourceId;
        /**
         * The list passed in by the activity, kept so getView can read contacts by position.
         */
        private List<CorporateContactBean> contacts;

        public DeptContactAdapter(Context context, int resourceId, List<CorporateContactBean> contacts) {
            super(context, resourceId, contacts);
            this.context = context;
            this.resourceId = resourceId;
            this.contacts = contacts;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeptContactViewHolder holder;
            if (convertView == null) {
                // Inflated against the parent without attaching, so the ListView attaches the
                // returned row itself.
                convertView = LayoutInflater.from(context)
                        .inflate(resourceId, parent, false);
                holder = new DeptContactViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_dept_contact_name);
                holder.avatarView = (TextView) convertView.findViewById(R.id.tv_avatar);
                convertView.setTag(holder);
            } else {
                holder = (DeptContactViewHolder) convertView.getTag();
            }

            CorporateContactBean contact = contacts.get(position);
            holder.nameView.setText(contact.getName());
            // The avatar letter is the first character of the name, or blank when there is no name.
            holder.avatarView.setText(TextUtils.isEmpty(contact.getName()) ? "" : String.valueOf(contact.getName().charAt(0)));
            // Colour is chosen by position modulo 3, so only the first three theme colours are
            // used and a row's colour is the same each time it is drawn; for example position 4
            // uses colour 1.
            int i = position % 3;
            holder.avatarView.setBackground(AppUtils.createOvalDrawable(AppConstants.ThemeConfig.themeColors[i]));
            return convertView;
        }
    }
}
