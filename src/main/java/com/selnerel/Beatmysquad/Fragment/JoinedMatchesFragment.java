/*
 * Shows a list of matches handed in through the arguments, with no network request. The list and
 * match type go to a MatchesJoinedAdapter, and an empty-state panel appears when the list has no
 * entries.
 */
package com.selnerel.Beatmysquad.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnerel.Beatmysquad.Adapter.MatchesJoinedAdapter;
import com.selnerel.Beatmysquad.Pojo.MatchListGetSet;
import com.selnerel.Beatmysquad.R;

import java.util.ArrayList;

public class JoinedMatchesFragment extends Fragment {

    Context context;
    RecyclerView matches;
    String match_type;
    ArrayList<MatchListGetSet> list;
    LinearLayout noContestLL;

    public JoinedMatchesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments()!=null){
            // Callers must supply the "list" argument. Without it, list stays null and the size
            // check in onCreateView throws.
            list=getArguments().getParcelableArrayList("list");
            match_type=getArguments().getString("match_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root=inflater.inflate(R.layout.fragment_joined_matches, container, false);

        context=getActivity();

        matches=root.findViewById(R.id.matches);
        matches.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is built once from the argument list; this fragment never reloads it.
        matches.setAdapter(new MatchesJoinedAdapter(context,list,match_type));

        noContestLL=root.findViewById(R.id.noContestLL);

        // An empty list shows the panel, for example when no matches were passed; otherwise the
        // panel is hidden.
        if(list.size() == 0){
            noContestLL.setVisibility(View.VISIBLE);
        }
        else {
            noContestLL.setVisibility(View.GONE);
        }

        return root;
    }

}
