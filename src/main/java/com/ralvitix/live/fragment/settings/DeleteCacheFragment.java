/*
 * Waits for the button, then recursively deletes everything inside the internal cache directory
 * and the external cache directory and shows a confirmation toast. The two cache directories
 * themselves are kept; only their contents go.
 */
package com.ralvitix.live.fragment.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralvitix.live.R;
import com.ralvitix.live.fragment.MyFragment;

import java.io.File;

/**
 * Its button empties the app's caches; opening the page deletes nothing.
 */
public class DeleteCacheFragment extends MyFragment {

    public DeleteCacheFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_cache, container, false);
        view.findViewById(R.id.btn_delete).setOnClickListener(v -> {
            deleteContents(requireContext().getCacheDir());
            // getExternalCacheDir can return null when external storage is unavailable;
            // deleteContents treats null as nothing to delete.
            deleteContents(requireContext().getExternalCacheDir());
            Toast.makeText(getContext(), getString(R.string.cache_deleted), Toast.LENGTH_SHORT).show();
        });
        return view;
    }

    private static void deleteContents(File dir) {
        // listFiles returns null for a path that is not a directory or cannot be read, and that
        // case also ends here.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            // The directory is emptied first because File.delete fails on a directory that still
            // has entries.
            if (file.isDirectory()) deleteContents(file);
            // The boolean result is ignored, so a file that cannot be deleted is passed over
            // without notice.
            file.delete();
        }
    }

    @Override
    public boolean myOnKeyDown(@NonNull KeyEvent event) {
        return false;
    }
}
