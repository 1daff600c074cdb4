// Stand-in for the layout-to-binding mapper that the Android data binding compiler generates for
// an app, which no registry here serves (the app is built without that compiler). It names the
// binding class of each layout under src/main/res/layout that carries binding tags.
package android.databinding;

import android.view.View;

import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.binding.ActivityCallBinding;
import net.zaltatro.uuwifi.binding.ActivityContactDetailBinding;
import net.zaltatro.uuwifi.binding.ActivitySipBinding;
import net.zaltatro.uuwifi.binding.ActivityWebBinding;
import net.zaltatro.uuwifi.binding.FragmentAccountDataInfoBinding;
import net.zaltatro.uuwifi.binding.FragmentAccountEntranceBinding;
import net.zaltatro.uuwifi.binding.FragmentAccountModuleBinding;
import net.zaltatro.uuwifi.binding.FragmentAccountUnloginBinding;
import net.zaltatro.uuwifi.binding.FragmentAccountWxInfoBinding;
import net.zaltatro.uuwifi.binding.FragmentAutoplayBinding;
import net.zaltatro.uuwifi.binding.FragmentCallInBinding;
import net.zaltatro.uuwifi.binding.FragmentCallOutBinding;
import net.zaltatro.uuwifi.binding.FragmentContactBinding;
import net.zaltatro.uuwifi.binding.FragmentContactDetailCalllogBinding;
import net.zaltatro.uuwifi.binding.FragmentContactDetailInfoBinding;
import net.zaltatro.uuwifi.binding.FragmentContactDetailMsgBinding;
import net.zaltatro.uuwifi.binding.FragmentDialerBinding;
import net.zaltatro.uuwifi.binding.FragmentDrawerBinding;
import net.zaltatro.uuwifi.binding.FragmentHomeBinding;
import net.zaltatro.uuwifi.binding.FragmentHomePackageBinding;
import net.zaltatro.uuwifi.binding.FragmentShopOrderBinding;
import net.zaltatro.uuwifi.binding.FragmentWebviewBinding;
import net.zaltatro.uuwifi.binding.ItemBackgroundSwipeBindingLandImpl;
import net.zaltatro.uuwifi.binding.ItemBackgroundSwipeBindingImpl;
import net.zaltatro.uuwifi.binding.ItemContactListBinding;
import net.zaltatro.uuwifi.binding.ItemDialerListBinding;
import net.zaltatro.uuwifi.binding.ItemMatchDialerListBinding;
import net.zaltatro.uuwifi.binding.LayoutAutoplayBinding;
import net.zaltatro.uuwifi.binding.LayoutDialogBtnBinding;
import net.zaltatro.uuwifi.binding.LayoutPagerBinding;
import net.zaltatro.uuwifi.binding.ViewDialerBarBinding;
import net.zaltatro.uuwifi.binding.ViewTitleBinding;

/**
 * Layout id to binding class, and root tag to layout id.
 */
class DataBinderMapper {

    /**
     * The binding of the layout whose root view is view; layout_contact_detail_msg, a merged
     * layout, binds its root views together.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.activity_call:
                return ActivityCallBinding.inflate(view, bindingComponent);
            case R.layout.activity_contact_detail:
                return ActivityContactDetailBinding.bind(view, bindingComponent);
            case R.layout.activity_sip:
                return ActivitySipBinding.bind(view, bindingComponent);
            case R.layout.activity_web:
                return ActivityWebBinding.bind(view, bindingComponent);
            case R.layout.fragment_account_data_info:
                return FragmentAccountDataInfoBinding.bind(view, bindingComponent);
            case R.layout.fragment_account_entrance:
                return FragmentAccountEntranceBinding.bind(view, bindingComponent);
            case R.layout.fragment_account_moudle:
                return FragmentAccountModuleBinding.bind(view, bindingComponent);
            case R.layout.fragment_account_unlogin:
                return FragmentAccountUnloginBinding.bind(view, bindingComponent);
            case R.layout.fragment_account_wx_info:
                return FragmentAccountWxInfoBinding.bind(view, bindingComponent);
            case R.layout.fragment_autoplay:
                return FragmentAutoplayBinding.bind(view, bindingComponent);
            case R.layout.fragment_call_in:
                return FragmentCallInBinding.bind(view, bindingComponent);
            case R.layout.fragment_call_out:
                return FragmentCallOutBinding.bind(view, bindingComponent);
            case R.layout.fragment_contact:
                return FragmentContactBinding.bind(view, bindingComponent);
            case R.layout.fragment_contact_detail_calllog:
                return FragmentContactDetailCalllogBinding.bind(view, bindingComponent);
            case R.layout.fragment_contact_detail_info:
                return FragmentContactDetailInfoBinding.bind(view, bindingComponent);
            case R.layout.fragment_contact_detail_msg:
                return FragmentContactDetailMsgBinding.bind(view, bindingComponent);
            case R.layout.fragment_dialer:
                return FragmentDialerBinding.bind(view, bindingComponent);
            case R.layout.fragment_drawer:
                return FragmentDrawerBinding.bind(view, bindingComponent);
            case R.layout.fragment_home:
                return FragmentHomeBinding.bind(view, bindingComponent);
            case R.layout.fragment_home_package:
                return FragmentHomePackageBinding.bind(view, bindingComponent);
            case R.layout.fragment_shop_order:
                return FragmentShopOrderBinding.bind(view, bindingComponent);
            case R.layout.fragment_webview:
                return FragmentWebviewBinding.bind(view, bindingComponent);
            case R.layout.item_background_swipe:
                if ("layout/item_background_swipe_0".equals(view.getTag())) {
                    return new ItemBackgroundSwipeBindingImpl(bindingComponent, view);
                }
                if ("layout-land/item_background_swipe_0".equals(view.getTag())) {
                    return new ItemBackgroundSwipeBindingLandImpl(bindingComponent, view);
                }
                throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
            case R.layout.item_contact_list:
                return ItemContactListBinding.bind(view, bindingComponent);
            case R.layout.item_dialer_list:
                return ItemDialerListBinding.inflate(view, bindingComponent);
            case R.layout.item_match_dialer_list:
                return ItemMatchDialerListBinding.inflate(view, bindingComponent);
            case R.layout.layout_autoplay:
                return LayoutAutoplayBinding.inflate(view, bindingComponent);
            case R.layout.layout_contact_detail_msg:
                return new LayoutPagerBinding(bindingComponent, new View[] {view});
            case R.layout.layout_dialog_btn:
                return LayoutDialogBtnBinding.inflate(view, bindingComponent);
            case R.layout.view_dialer_bar:
                return ViewDialerBarBinding.inflate(view, bindingComponent);
            case R.layout.view_title:
                return ViewTitleBinding.bind(view, bindingComponent);
        }
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        switch (layoutId) {
            case R.layout.layout_contact_detail_msg:
                return new LayoutPagerBinding(bindingComponent, views);
        }
        return null;
    }

    /**
     * The layout whose root carries tag, or 0 for a tag of no binding layout.
     */
    int getLayoutId(String tag) {
        // In this stub a null tag throws NullPointerException at this switch, unlike the generated
        // mapper, which returns 0 for null; DataBindingUtil.bind only passes String tags.
        switch (tag) {
            case "layout/activity_call_0":
                return R.layout.activity_call;
            case "layout/activity_contact_detail_0":
                return R.layout.activity_contact_detail;
            case "layout/activity_sip_0":
                return R.layout.activity_sip;
            case "layout/activity_web_0":
                return R.layout.activity_web;
            case "layout/fragment_account_data_info_0":
                return R.layout.fragment_account_data_info;
            case "layout/fragment_account_entrance_0":
                return R.layout.fragment_account_entrance;
            case "layout/fragment_account_moudle_0":
                return R.layout.fragment_account_moudle;
            case "layout/fragment_account_unlogin_0":
                return R.layout.fragment_account_unlogin;
            case "layout/fragment_account_wx_info_0":
                return R.layout.fragment_account_wx_info;
            case "layout/fragment_autoplay_0":
                return R.layout.fragment_autoplay;
            case "layout/fragment_call_in_0":
                return R.layout.fragment_call_in;
            case "layout/fragment_call_out_0":
                return R.layout.fragment_call_out;
            case "layout/fragment_contact_0":
                return R.layout.fragment_contact;
            case "layout/fragment_contact_detail_calllog_0":
                return R.layout.fragment_contact_detail_calllog;
            case "layout/fragment_contact_detail_info_0":
                return R.layout.fragment_contact_detail_info;
            case "layout/fragment_contact_detail_msg_0":
                return R.layout.fragment_contact_detail_msg;
            case "layout/fragment_dialer_0":
                return R.layout.fragment_dialer;
            case "layout/fragment_drawer_0":
                return R.layout.fragment_drawer;
            case "layout/fragment_home_0":
                return R.layout.fragment_home;
            case "layout/fragment_home_package_0":
                return R.layout.fragment_home_package;
            case "layout/fragment_shop_order_0":
                return R.layout.fragment_shop_order;
            case "layout/fragment_webview_0":
                return R.layout.fragment_webview;
            case "layout/item_background_swipe_0":
            case "layout-land/item_background_swipe_0":
                return R.layout.item_background_swipe;
            case "layout/item_contact_list_0":
                return R.layout.item_contact_list;
            case "layout/item_dialer_list_0":
                return R.layout.item_dialer_list;
            case "layout/item_match_dialer_list_0":
                return R.layout.item_match_dialer_list;
            case "layout/layout_autoplay_0":
                return R.layout.layout_autoplay;
            case "layout/layout_contact_detail_msg_0":
                return R.layout.layout_contact_detail_msg;
            case "layout/layout_dialog_btn_0":
                return R.layout.layout_dialog_btn;
            case "layout/view_dialer_bar_0":
                return R.layout.view_dialer_bar;
            case "layout/view_title_0":
                return R.layout.view_title;
        }
        return 0;
    }
}
