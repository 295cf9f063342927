/*
 * Stand-in for the file chooser dialog of com.obsez.android.lib.filechooser (android-file-chooser,
 * not on Maven Central). Only the members BackupFilesActivity calls: a list dialog of a folder's
 * entries; a folder opens that folder, ".." its parent, a file is handed to the chosen listener.
 */
package com.obsez.android.lib.filechooser;

import android.app.AlertDialog;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChooserDialog {

    public interface Result {
        void onChoosePath(String path, File pathFile);
    }

    private Context context;
    private File startFile;
    private Result result;

    public ChooserDialog with(Context context) {
        this.context = context;
        return this;
    }

    public ChooserDialog withStartFile(String startFile) {
        this.startFile = new File(startFile);
        return this;
    }

    public ChooserDialog withChosenListener(Result result) {
        this.result = result;
        return this;
    }

    public ChooserDialog build() {
        // This stub builds nothing here, while the library's build() creates the dialog; this stub
        // makes a new list dialog for each folder inside show().
        return this;
    }

    public ChooserDialog show() {
        File dir = startFile;
        if (dir == null || !dir.isDirectory()) {
            dir = dir != null && dir.getParentFile() != null ? dir.getParentFile() : new File("/");
        }
        showFolder(dir);
        return this;
    }

    private void showFolder(File dir) {
        File[] listed = dir.listFiles();
        final List<File> files = new ArrayList<>();
        if (listed != null) {
            Arrays.sort(listed);
            files.addAll(Arrays.asList(listed));
        }
        final File parent = dir.getParentFile();
        List<String> names = new ArrayList<>();
        if (parent != null) {
            names.add("..");
        }
        for (File file : files) {
            names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        new AlertDialog.Builder(context)
                .setTitle(dir.getAbsolutePath())
                .setItems(names.toArray(new String[0]), (dialog, which) -> {
                    if (parent != null && which == 0) {
                        showFolder(parent);
                        return;
                    }
                    File chosen = files.get(parent != null ? which - 1 : which);
                    if (chosen.isDirectory()) {
                        showFolder(chosen);
                    } else if (result != null) {
                        result.onChoosePath(chosen.getAbsolutePath(), chosen);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
