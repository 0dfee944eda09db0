package com.bramevia.vloggersounds;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class PlayListFragment extends Fragment {

    View view;
    RecyclerView recyclerView;
    Context context;
    RecyclerView.LayoutManager manager;
    RecyclerView.Adapter adapter;

    ArrayList<String> soundNames;

    static PlayListFragment playListFragment;

    /**
     * The stored action is reset to "ad" whenever a fragment is constructed with a context.
     * newInstance caches the fragment for its activity, so that happens once per activity.
     */
    public PlayListFragment(Context context) {
        this();
        this.context = context;
        SharedPreps.getInstance(context).setActionName("ad");
    }

    /**
     * The system calls this constructor when it rebuilds the fragment; onAttach gives it the
     * activity, and the stored action is left as it is.
     */
    public PlayListFragment() {
        soundNames = new ArrayList<>();
        // Each name must match a drawable and a raw resource of the same name. This order is the
        // order shown in the list.
        String str = "crack_kid,deez_nu,do_it,dolphin_sound,duckarmy,explosion,fart,george_of_the_jungle,gun_shot,it_doesnt_matter,its_superman_comp,james,logan_run,magnum_shot,mavhine_gun," +
                "mavrick_parrot,my_name_is_jeff,oh_hi_mark,okay_guy,omg,prophecy_is_true,punch_sound_effect_2,rap_battle,rewind,rooster,screamy,simba,sound_shotgun,south_park_damn_it,suspense," +
                "talking_goat_yeah,that_what_she_said,what_up_comp,whats_in_box,who_what_waht,y_so_serious";
        String arr[] = str.split(",");

        for (int i=0;i<arr.length;i++)
            soundNames.add(arr[i]);
    }

    /**
     * The fragment is cached statically for the activity that asks, so its list and view are
     * built once per activity.
     */
    public static PlayListFragment newInstance(Context context) {
        if (playListFragment == null || playListFragment.context != context)
            playListFragment = new PlayListFragment(context);
        return playListFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_play_list, container, false);
            recyclerView = view.findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            manager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(manager);
            adapter = new ListAdapter(context,soundNames);
            recyclerView.setAdapter(adapter);
        }
        return view;
    }

}
