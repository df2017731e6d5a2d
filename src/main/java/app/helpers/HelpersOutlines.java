package app.helpers;

import c.e.b.b.c_2;
import androidx.recyclerview.widget.RecyclerView;

import com.dropbox.core.stone.StoneSerializer;
import com.dropbox.core.stone.StoneSerializers;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;
import java.util.List;

import javax.mail.internet.InternetHeaders;

/**
 * Helper outlines that nothing calls and that can't compile against the real libraries: StoneSerializer.expectField
 * is protected in Dropbox's SDK, RecyclerView.exceptionLabel() is not public, InternetHeaders.InternetHeader is
 * protected in javax.mail, and c.e.b.b.c_2 names a package-private class of javax.mail. Kept out of the build (pom.xml).
 */
public class HelpersOutlines {

    /**
     * Checks that the first parser is at the expected field, then reads a string with the second parser.
     */
    public static Object deserializeStringField(String expectedField, JsonParser fieldParser, JsonParser valueParser) throws IOException {
        // The field check uses fieldParser while the value is read from valueParser. Callers may
        // pass the same parser for both.
        StoneSerializer.expectField(expectedField, fieldParser);
        return StoneSerializers.string().deserialize(valueParser);
    }

    public static String appendRecyclerException(RecyclerView recyclerView, StringBuilder sb) {
        // sb is left extended with the label.
        sb.append(recyclerView.exceptionLabel());
        return sb.toString();
    }

    public static void addInternetHeader(String name, String value, List internetHeaderList) {
        InternetHeaders.InternetHeader header = new InternetHeaders.InternetHeader(name, value);
        // The header is added at the end of the list, so list order is preserved.
        internetHeaderList.add(header);
    }

    public static void addWrappedString(String string, List list) {
        c_2 wrapper = new c_2(string);
        list.add(wrapper);
    }

}
