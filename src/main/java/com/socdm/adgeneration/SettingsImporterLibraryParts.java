// The parts of SettingsImporter.java that were library code merged into it (R8) and are served by the real
// libraries now: kept aside as they stood, out of the build (see build-excludes.txt and the README).

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import com.socdm.d.adgeneration.utils.LogUtils;
import prefs.PreferenceNames;
import app.settings.AdvancedSettingsFragment;
import f3.q_2;
import util.CloseableUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import jp.quasatro.util.IOUtil;
import jp.quasatro.util.MyContext;
import jp.quasatro.util.MyLog;
import jp.quasatro.util.StorageUtil;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import app.viewer.DialogClickListener;
import mediation.RetryableProvider;

public final class SettingsImporter implements InADGListener.ListenerCallback, RetryableProvider {
    public SettingsImporter() {
        this.holder = new LinkedHashSet<>();
    }

    @Override
    public Object get() {
        return this.holder;
    }

    @Override
    public void invoke() {
        LogUtils.i("Retrying on failed mediation.");
        ((ADG) this.holder).start();
    }
}
