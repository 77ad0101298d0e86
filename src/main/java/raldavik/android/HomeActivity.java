/*
 * Lets the user pick an image from the device gallery and opens EditActivity on it. The button
 * starts the picker for a result under REQUEST_PICK_IMAGE, and onActivityResult opens the edit
 * screen only when that same code comes back with RESULT_OK and an intent.
 */
package raldavik.android;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

public class HomeActivity extends ActionBarActivity {

    /**
     * Matched in onActivityResult, so results for other requests never open the edit screen.
     */
    private static final int REQUEST_PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findViewById(R.id.pick_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the user here.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            Intent intent = new Intent(this, EditActivity.class);
            // The picked content Uri is passed as its string form under the key "image", the same
            // key the tests use to open EditActivity directly.
            intent.putExtra("image", data.getData().toString());
            startActivity(intent);
        }
    }
}
