/*
 * Inflates fragment_openonline, hides its back control and sets the header title; it holds no
 * state and sends no requests.
 */
package com.cloud.specialse.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloud.specialse.R;

/**
 * 开启在线
 *
 */
public class OpenOnlineFragment extends Fragment
{
    private TextView back;
    private TextView title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With no container the fragment returns no view, as the other fragments in this package
        // do.
        if (container == null)
        {
            return null;
        }

        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.fragment_openonline, container, false);

        back = (TextView)view.findViewById(R.id.backImg);
        title = (TextView)view.findViewById(R.id.headText);

        back.setVisibility(View.GONE);
        title.setText("开启在线");

        return view;
    }

}
