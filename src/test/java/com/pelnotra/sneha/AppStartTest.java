/*
 * Launches the app against a media library loaded from a songs file and prints the tabs, the Songs
 * list rows and the mini player title. It then checks the tab names and that each song whose file
 * exists gets one non-ad row. A second test has the system report MyService as still running when
 * the application is created again. It then checks that the application holds the host's service
 * object.
 */
package com.pelnotra.sneha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelnotra.sneha.activity.MainActivity;
import com.pelnotra.sneha.activity.MyApplication;
import com.pelnotra.sneha.musicservice.MyService;

import org.junit.Test;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import host.media.MediaStoreStandIn;

/**
 * The app's start in its host: the songs file named by -Dsongs (one song a line: path, title,
 * artist, album, duration in ms), or three songs of its own, goes into the media store, then the
 * launcher screen starts and what it shows is printed.
 */
public class AppStartTest extends AppHost {

    @Test
    public void startShowsTabsSongsAndMiniPlayer() throws Exception {
        // The songs system property names the file; when it is empty, sampleSongsFile writes three
        // songs of its own.
        String songs = System.getProperty("songs", "");
        File songsFile = songs.isEmpty() ? sampleSongsFile() : new File(songs);
        MediaStoreStandIn.load(app, songsFile);
        MainActivity activity = startMain().get();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        System.out.println("Tabs: " + String.join(" | ", titles));
        RecyclerView songList = activity.findViewById(R.id.song_recyclerview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < songList.getAdapter().getItemCount(); i++) {
            // A row with no song name view is an ad row and prints as [ad].
            TextView title = row(songList, i).findViewById(R.id.txt_song_name);
            rows.add(title == null ? "[ad]" : title.getText() + " - " + ((TextView) row(songList, i).findViewById(R.id.txt_song_artist)).getText());
        }
        System.out.println("Songs tab:\n  " + String.join("\n  ", rows));
        System.out.println("Mini player: " + ((TextView) activity.findViewById(R.id.layout_play).findViewById(R.id.txt_song_name)).getText());

        assertEquals("[Songs, Artists, Albums, Playlists]", titles.toString());
        // Counts non-blank lines whose first comma field names an existing file; with the sample
        // file, all three lines count.
        long kept = Files.readAllLines(songsFile.toPath()).stream().filter(line -> !line.trim().isEmpty() && new File(line.split(",")[0].trim()).exists()).count();
        assertEquals("the songs whose files exist", kept, rows.stream().filter(row -> !row.equals("[ad]")).count());
    }

    /** A process restarted while the system still lists MyService as running (a sticky restart). */
    @Test
    public void aRestartedProcessBindsTheServiceTheSystemStillRuns() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MyService.class);
        // The activity manager lists MyService as running before onCreate runs a second time, as
        // it would for a restarted process.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        app.onCreate();
        idle();
        // The bound object must be the one HostApplication holds, not a new one.
        assertSame(HostApplication.service, ((MyApplication) app).getServiceObject());
    }

    private File sampleSongsFile() throws IOException {
        // Each line reads path,title,artist,album,ms, for example <cache>/Morning Raga.mp3,Morning
        // Raga,Asha,Dawn,241000.
        File songsFile = new File(app.getCacheDir(), "songs.txt");
        try (FileWriter writer = new FileWriter(songsFile)) {
            String[][] songs = {{"Morning Raga", "Asha", "Dawn", "241000"}, {"River Song", "Ravi", "Dawn", "198000"}, {"Night Train", "Asha", "Dusk", "305000"}};
            for (String[] song : songs) {
                File file = new File(app.getCacheDir(), song[0] + ".mp3");
                // Each audio file holds the five bytes of audio, so it exists for the count in the
                // test.
                new FileWriter(file).append("audio").close();
                writer.write(file.getAbsolutePath() + "," + String.join(",", song) + "\n");
            }
        }
        return songsFile;
    }
}
