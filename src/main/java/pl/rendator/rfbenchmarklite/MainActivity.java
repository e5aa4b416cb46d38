package pl.rendator.rfbenchmarklite;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The React Native host's activity, and the target of the measurement notification.
 */
public class MainActivity extends AppCompatActivity {
}
