package com.cmcm.osvideo.pages;

import android.widget.Toast;

import com.cmcm.osvideo.R;
import com.cmcm.osvideo.view.behavior.LogoutListener;

final class LogoutCallback implements LogoutListener
{
    private MeInfoFragment fragment;

    LogoutCallback(MeInfoFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onLogout()
    {
        // Re-running `onResume` makes the fragment notice the new login state and redraw the
        // logged-out view.
        fragment.onResume();
        Toast.makeText(fragment.getContext(),
                R.string.logout,
                Toast.LENGTH_LONG).show();
    }
}
