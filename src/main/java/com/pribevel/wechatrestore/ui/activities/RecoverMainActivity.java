/*
 * Main recovery screen that pages between a conversation list and an address book in a ViewPager
 * kept in step with a bottom tab bar. It closes at once when AppData has no current user or
 * scanned data. Tab taps move the pager and page swipes move the tab highlight, while tab index 2
 * opens the image list screen instead of a page. The toolbar menu offers paid consultation, and
 * back navigation asks for confirmation first.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.fragments.AddressBookFragment;
import com.pribevel.wechatrestore.ui.fragments.BaseFragment;
import com.pribevel.wechatrestore.ui.fragments.ConversationFragment;
import com.pribevel.wechatrestore.ui.viewholder.RecoverMainBottomTab;
import com.pribevel.wechatrestore.ui3.activitys.features.UI3ImageListActivity;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import java.util.ArrayList;
import java.util.List;

public class RecoverMainActivity extends BaseActivity implements RecoverMainBottomTab.TabIndexChangedListener, ViewPager.OnPageChangeListener {
	private ViewPager viewpager;
	private RecoverMainBottomTab bottomTab;


	/**
	 * List order fixes page indices to match the tabs: 0 is conversations and 1 is the address
	 * book.
	 */
	private List<BaseFragment> fragments = new ArrayList<>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_recover_main;
	}

	@Override
	protected void initView() {
		// Returning before any view setup means no tab, pager or listener exists on a screen that
		// is closing.
		if (AppData.getCurrentUserData() == null || AppData.getWxData() == null) {
			//未登录或者未扫描
			finish();
			return;
		}
		setToolbarTitle("微信").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
		bottomTab = new RecoverMainBottomTab(findViewById(R.id.recoverMainBottomTab));
		bottomTab.setTabIndexChangedListener(this);
		bottomTab.setSelecteIndex(0);
		fragments.add(new ConversationFragment());
		fragments.add(new AddressBookFragment());

		viewpager = findViewById(R.id.viewpager);
		// The adapter hands out the same fragment instances held in the list, so its count is
		// always the list size, here 2.
		viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
			@Override
			public int getCount() {
				return fragments.size();
			}
		});
		viewpager.setCurrentItem(0);
		viewpager.addOnPageChangeListener(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_zixun, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_payzixun) {
			kefuClick();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTabIndexChanged(int index) {
		// With two pages, index 1 smooth-scrolls to the address book, while index 2 falls outside
		// the list and launches the image list activity.
		if (index >= 0 && index < fragments.size()) {
			viewpager.setCurrentItem(index, true);
		} else if(index == 2){
			goActivity(UI3ImageListActivity.class);
		}

	}

	public void kefuClick() {
		// Confirming goes to the consultation purchase screen; cancelling only dismisses the
		// dialog.
		showMDialog("温馨提示", "为节省您的时间，我们提供付费咨询服务", "支付并咨询", (dialog,which) ->{
			NavigateUtil.goBuyZixunActivity(this);

		},"取消" , (d,w)-> dismissDialog(),  false);

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the tab highlight matching a page reached by swiping.
		bottomTab.setSelecteIndex(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onBackPressed() {
		// The default back handling runs only after the user confirms leaving, since scanned data
		// must be rescanned on the next visit.
		showMDialog("温馨提示", "确定要离开该界面吗? 下次进入时需要重新扫描恢复数据哦!","离开" ,( d, w)-> {
			 super.onBackPressed();
		}, "取消", (d,w)-> dismissDialog(), false);
	}
}
