/*
 * Fluent builder: need collects permission names, subscribe stores the callback, and request
 * checks the names. When any permission is missing, a headless RequestFragment is added to the
 * host's child fragment manager; it asks in onStart, reports through the same Subscribe, then
 * removes itself. subscribe must be set before request, because the all-granted path calls the
 * callback directly.
 */
package com.dramevik.lawcase.snapo.fragment;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions on behalf of a fragment: calls back at once when all are granted,
 * else asks through a small child fragment that receives the answer.
 */
public class FastPermissions {

    public interface Subscribe {
        void onResult(int requestCode, boolean allPermitted, String[] permissions);
    }

    private final Fragment fragment;
    /**
     * Kept in the order added; a duplicate stays in the list and is asked again.
     */
    private final List<String> permissions = new ArrayList<String>();
    private Subscribe subscribe;

    public FastPermissions(Fragment fragment) {
        this.fragment = fragment;
    }

    public FastPermissions need(String permission) {
        permissions.add(permission);
        return this;
    }

    public FastPermissions subscribe(Subscribe subscribe) {
        this.subscribe = subscribe;
        return this;
    }

    public void request(int requestCode) {
        // Takes a snapshot, so a later need call does not change a request already under way.
        String[] wanted = permissions.toArray(new String[0]);
        for (String permission : wanted) {
            // A single missing permission is enough to ask for the whole set, including the ones
            // already granted.
            if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                RequestFragment asker = new RequestFragment();
                asker.subscribe = subscribe;
                asker.requestCode = requestCode;
                asker.wanted = wanted;
                // requireContext needs the host to be attached, and commitNow attaches the child
                // at once, which cannot happen after the host's state has been saved.
                fragment.getChildFragmentManager().beginTransaction().add(asker, "FastPermissions").commitNow();
                return;
            }
        }
        // When everything is already granted, the callback runs synchronously inside request and
        // no dialog is shown.
        subscribe.onResult(requestCode, true, wanted);
    }

    /** Asks once when attached and hands the answer on. */
    public static class RequestFragment extends Fragment {
        Subscribe subscribe;
        int requestCode;
        String[] wanted;

        @Override
        public void onStart() {
            super.onStart();
            // wanted is cleared before asking, so a later onStart, such as one after the dialog
            // closes, does not ask again.
            if (wanted != null) {
                String[] ask = wanted;
                wanted = null;
                requestPermissions(ask, requestCode);
            }
        }

        @Override
        public void onRequestPermissionsResult(int code, @NonNull String[] names, @NonNull int[] results) {
            // All results are counted only when the two arrays have the same length; when both are
            // empty, all stays true.
            boolean all = results.length == names.length;
            for (int result : results) {
                all &= result == PackageManager.PERMISSION_GRANTED;
            }
            // A RequestFragment recreated by the system through its no-argument constructor has no
            // subscribe, so its answer is dropped.
            if (subscribe != null) {
                subscribe.onResult(code, all, names);
            }
            // commitAllowingStateLoss lets the removal go through even when the result arrives
            // after the host's state was saved.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
