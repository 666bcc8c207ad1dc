/*
 * Lists the requests of one approval type in three swipeable tabs, Pending, Accepted and Rejected,
 * using a ViewPager2 backed by a FragmentStateAdapter. The approval type, stage and title come
 * from row 0 of a serialized ColumnWiseResultHashMap passed as the "data" extra. Without that
 * extra, the activity closes at once. The stage picks the starting tab. Each tab is a list
 * fragment given the approval type and its own position. refreshList lets callers mark the hidden
 * tabs' lists stale.
 */
package com.valtavel.ems.Approvals;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.valtavel.ems.R;
import com.valtavel.hextools.Api.ColumnWiseResultHashMap;

public class ApprovalsActivity extends AppCompatActivity
{
    ViewPager2 viewPager;
    ViewPagerAdapter viewPagerAdapter;
    TabLayout tabLayout;
    ImageButton backbtn;

    String approvalTypeName;
    ColumnWiseResultHashMap data;

    TextView title;

    int approvalType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_approvals);
        getWindow().setStatusBarColor(ContextCompat.getColor(ApprovalsActivity.this, R.color.ActivityBg));

        viewPager=findViewById(R.id.pager);
        tabLayout=findViewById(R.id.tabs);

        backbtn = findViewById(R.id.backbtn);
        title = findViewById(R.id.title);

        backbtn.setOnClickListener(v -> onBackPressed());


        data = (ColumnWiseResultHashMap) getIntent().getSerializableExtra("data");

        if (data == null) {
            finish();
            return;
        }

        // ApprovalType must hold an integer string, or parseInt throws and onCreate fails. It is
        // set here, before the adapter that reads it is created.
        approvalType = Integer.parseInt(data.getColumnValue("ApprovalType", 0));
        // Stage "1" opens on Accepted (position 1) and "2" on Rejected. Any other value leaves the
        // pager on Pending, position 0.
        String approvalStage = data.getColumnValue("ApprovalStage", 0);

        title.setText(data.getColumnValue("ApprovalTypeName", 0));

        viewPagerAdapter =new ViewPagerAdapter(getSupportFragmentManager(),getLifecycle());
        viewPager.setAdapter(viewPagerAdapter);
        // attach() needs the pager to have an adapter already, so this must follow setAdapter.
        // With autoRefresh true, the tabs rebuild whenever the adapter's data changes.
        new TabLayoutMediator(tabLayout, viewPager,
                true,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, final int position) {
                        // Positions 0 and 1 get fixed labels, and every other position is labelled
                        // Rejected. This matches the adapter's fixed count of 3.
                        if(position==0) {
                                    tab.setText("Pending");
                        }
                        else  if(position==1) {
                            tab.setText("Accepted");
                        }
                        else{
                                    tab.setText("Rejected");
                        }
                    }
                }).attach();


        if(approvalStage.equalsIgnoreCase("1")){
            viewPager.setCurrentItem(1);
        }
        else if(approvalStage.equalsIgnoreCase("2")){
            viewPager.setCurrentItem(2);
        }
    }

    /**
     * Clears the cached list of every tab except the visible one, so those tabs reload when shown.
     * Each tab's fragment is found by the tag FragmentStateAdapter gives it, "f" and its position;
     * a tab not opened yet has none.
     */
    public void refreshList(){

       // This loop covers the three tab positions 0 to 2.
       for(int x=0;x<viewPagerAdapter.getItemCount();x++){

           // Any exception, such as a tagged fragment not being a list fragment, is swallowed so
           // the remaining tabs are still handled.
           try{
               // The visible tab is skipped so its list is not cleared while the user is looking
               // at it.
               if(x!=viewPager.getCurrentItem()){
                 if(  getSupportFragmentManager().findFragmentByTag("f"+x)!=null) {
                     ((ApprovalsActivityListFragment) getSupportFragmentManager().findFragmentByTag("f"+x)).list = null;
                 }
               }
           }catch(Exception e){

           }
       }




    }


    /**
     * As an inner class, the adapter reads the activity's approvalType each time it builds a page.
     */
    public class ViewPagerAdapter extends FragmentStateAdapter
    {

        public ViewPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);

        }

        @NonNull
        @Override
        public Fragment createFragment(int position)
        {
            // Each page gets the approval type and its tab position (0 Pending, 1 Accepted, 2
            // Rejected) as set by the tab labels.
            ApprovalsActivityListFragment fragment=new ApprovalsActivityListFragment();
            fragment.setData(approvalType,position);
            return fragment;
        }

        @Override
        public int getItemCount() {
            // The count is fixed at three and must stay in step with the tab labels above.
            return 3;
        }
    }



    @Override
    public void onBackPressed() {
        // The header back button is routed here too, so both ways of leaving behave the same.
        super.onBackPressed();
    }

}
