package standin.lettings;

import com.ellevio.rentals3.support.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ListingsServerTest {

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        return connection.getResponseCode() + " " + new String(ListingsServer.readAll(in), StandardCharsets.UTF_8);
    }

    @Test
    public void searchFiltersAndPages() throws Exception {
        Device.startServer();
        String answer = get("http://www.lettings.example/mobile/search?page=1&per_page=25&query=Austin%2C%20TX");
        assertTrue(answer, answer.startsWith("200 {\"meta\":{\"current_page\":1,\"result_count\":30"));
    }
}
