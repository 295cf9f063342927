/*
 * Shows the recovery categories (image, document, video, voice) whose output directories already
 * hold something, and sends a tap on a row to the screen for that category. onCreateView builds
 * the views, adapter and listeners once and keeps them in rootView. onResume then calls getData,
 * which rescans the directories from PathUtil each time the screen returns. getData either fills
 * the card list or shows an empty prompt with a link to another tab. The host must be a
 * UI4MainActivity, because onAttach casts to it and the link calls into it.
 */
package com.pribevel.wechatrestore.ui4.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pdehua.recov.R;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.ui.fragments.BaseFragment;
import com.pribevel.wechatrestore.ui4.activitys.UI4MainActivity;
import com.pribevel.wechatrestore.ui4.adapter.UI4RestoredAdapter;
import com.pribevel.wechatrestore.ui4.bean.UI4RestoredBean;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Use the {@link UI4RestoredFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UI4RestoredFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Kept across view re-creation: when rootView is already set, onCreateView returns it
     * unchanged, so the adapter, listeners and arrays are built only once per fragment instance.
     */
    private View rootView;
    private TextView tvTitle;
    private TextView tvGoSearch;
    private CardView cvRestore;

    private RecyclerView recyclerView;
    private UI4RestoredAdapter adapter;
    /**
     * The adapter is built on this same list, getData clears and refills it in place, and the
     * click handler reads rows from it by position.
     */
    private List<UI4RestoredBean> list;
    private UI4MainActivity mainActivity;
    /**
     * images and names are parallel arrays indexed 0 image, 1 document, 2 video, 3 voice, in the
     * order getData checks directories, so the string array resource must keep that order.
     */
    private int[] images;
    private String[] names;

    public UI4RestoredFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment UI4RestoredFragment.
     */
    public static UI4RestoredFragment newInstance(String param1, String param2) {
        UI4RestoredFragment fragment = new UI4RestoredFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_ui4_restored, container, false);
            tvTitle = rootView.findViewById(R.id.tv_title_prompt);
            tvGoSearch = rootView.findViewById(R.id.tv_go_search);
            cvRestore = rootView.findViewById(R.id.cv_restored);
            recyclerView = rootView.findViewById(R.id.recyclerView);
            list = new ArrayList<>();
            adapter = new UI4RestoredAdapter(list,getContext());
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);

            // Takes the user to the host's fragment at index 1; the link is only visible when
            // nothing has been restored.
            tvGoSearch.setOnClickListener(v -> mainActivity.switchFragment(1));

            // Routes by a keyword in the row name rather than by position, because getData skips
            // empty categories and position 0 can be any of them; a name with none of the four
            // keywords does nothing.
            adapter.setOnItemChildClickListener((adapter1, view, position) -> {
                UI4RestoredBean bean = list.get(position);
                String name = bean.getName();
                if (name.contains("图片")){
                    NavigateUtil.goUI4RecoveredImageActivity(getActivity());
                }else if (name.contains("文档")){
                    NavigateUtil.goUI4RecoveredDocumentActivity(getActivity());
                }else if (name.contains("语音")){
                    NavigateUtil.goUI4RecoveredVoiceActivity(getActivity());
                }else if (name.contains("视频")){
                    NavigateUtil.goUI4RecoveredVideoActivity(getActivity());
                }
            });

            // Filled here, before any onResume, because getData reads names[0] to names[3]; a
            // resource array with fewer than four entries would make getData throw
            // ArrayIndexOutOfBoundsException.
            names = getResources().getStringArray(R.array.ui4_restored_name);
            images = new int[]{R.drawable.ic_ui4_all_image,R.drawable.ic_new_weixin_document,
                    R.drawable.ic_ui4_all_video,R.drawable.ic_new_weixin_voice
            };
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescanning on every resume makes categories restored on another screen appear when the
        // user comes back.
        getData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set at attach time, so the reference already exists when the link's listener later runs.
        mainActivity = (UI4MainActivity) getActivity();
    }

    /**
     * Adds one bean per non-empty directory in the fixed order image, document, video, voice. For
     * example, if only the video and voice directories have entries, the list becomes [names[2],
     * names[3]], and tapping position 0 opens the video screen.
     */
    private void getData(){
        list.clear();
        if (isRestored(PathUtil.getRecoveredImageDir())){
            UI4RestoredBean bean = new UI4RestoredBean();
            bean.setName(names[0]);
            bean.setImage(images[0]);
            list.add(bean);
        }

        if (isRestored(PathUtil.getFileRecoverDir())){
            UI4RestoredBean bean = new UI4RestoredBean();
            bean.setName(names[1]);
            bean.setImage(images[1]);
            list.add(bean);
        }

        if (isRestored(PathUtil.getRecoveredVideoDir())){
            UI4RestoredBean bean = new UI4RestoredBean();
            bean.setName(names[2]);
            bean.setImage(images[2]);
            list.add(bean);
        }

        if (isRestored(PathUtil.getRecoveredVoiceDir())){
            UI4RestoredBean bean = new UI4RestoredBean();
            bean.setName(names[3]);
            bean.setImage(images[3]);
            list.add(bean);
        }

        // With no categories the card is hidden and the link is shown; the adapter is not updated
        // in this branch, so any old rows stay hidden with the card.
        if (list.size() == 0){
            tvTitle.setText("您还未恢复任何数据");
            tvGoSearch.setVisibility(View.VISIBLE);
            cvRestore.setVisibility(View.GONE);
        }else{
            tvTitle.setText("已恢复的数据");
            cvRestore.setVisibility(View.VISIBLE);
            tvGoSearch.setVisibility(View.GONE);
            // Hands the refilled list to the adapter so the rows redraw.
            adapter.setNewData(list);
        }
    }

    /**
     * True only when urlPath exists, can be listed as a directory and holds at least one entry of
     * any kind, subdirectories included; a plain file or an unlistable directory makes listFiles
     * return null, and so gives false.
     */
    public boolean isRestored(String urlPath){
        File file = new File(urlPath);
        if (!file.exists())
            return  false;
        File[] files = file.listFiles();
        if (files == null)
            return  false;
        List<String> list = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            String path1 = files[i].getAbsolutePath();
            list.add(path1);
        }

        return list.size() > 0;
    }

}
