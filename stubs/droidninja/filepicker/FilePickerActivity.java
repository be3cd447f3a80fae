/*
 * Small replacement for the FilePicker library's screen (droidninja.filepicker.FilePickerActivity),
 * which is not served here. It lists the files under external storage whose names end with one of
 * the extensions FilePickerBuilder passes, sorted by path; tapping one picks it, and once the
 * builder's maximum is picked the paths come back with RESULT_OK in the String-ArrayList extra
 * "SELECTED_DOCS". Back cancels.
 */
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class FilePickerActivity extends Activity {

    static final String EXTRA_TITLE = "title";
    static final String EXTRA_EXTENSIONS = "extensions";
    static final String EXTRA_MAX_COUNT = "max_count";
    /** The library's result extra, also the paths picked before */
    static final String KEY_SELECTED_DOCS = "SELECTED_DOCS";

    private ArrayList<String> mSelected;
    private int mMaxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra(EXTRA_TITLE));
        mSelected = new ArrayList<>(intent.getStringArrayListExtra(KEY_SELECTED_DOCS));
        mMaxCount = intent.getIntExtra(EXTRA_MAX_COUNT, 1);

        ArrayList<String> extensions = new ArrayList<>();
        for (String extension : intent.getStringArrayListExtra(EXTRA_EXTENSIONS))
            extensions.add(extension.toLowerCase(Locale.ROOT));
        final ArrayList<String> paths = new ArrayList<>();
        findFiles(Environment.getExternalStorageDirectory(), extensions, paths);
        Collections.sort(paths);

        // Each row shows the file's name; the full path is what is returned.
        ArrayList<String> names = new ArrayList<>();
        for (String path : paths)
            names.add(new File(path).getName());
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!mSelected.contains(paths.get(position)))
                    mSelected.add(paths.get(position));
                if (mSelected.size() >= mMaxCount) {
                    setResult(RESULT_OK, new Intent().putStringArrayListExtra(KEY_SELECTED_DOCS, mSelected));
                    finish();
                }
            }
        });
        setContentView(list);
    }

    /**
     * Adds to found the paths of the files under folder (searched down every level) whose
     * lower-case names end with one of extensions. Folders that can't be read are skipped.
     */
    private static void findFiles(File folder, ArrayList<String> extensions, ArrayList<String> found) {
        File[] files = folder.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.isDirectory()) {
                findFiles(file, extensions, found);
                continue;
            }
            String name = file.getName().toLowerCase(Locale.ROOT);
            for (String extension : extensions) {
                if (name.endsWith(extension)) {
                    found.add(file.getAbsolutePath());
                    break;
                }
            }
        }
    }
}
