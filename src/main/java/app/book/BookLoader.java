/*
 * Reads a book's data.json from the app assets, in a folder named after the book id, and parses it
 * with Gson into a BookDO. An IOException yields null.
 */
package app.book;

import android.content.Context;

import com.dorlavel.siol.dataobjects.json.BookDO;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;

public class BookLoader {
    private int bookId;
    private Context context;

    public BookLoader(Context context, int bookId){
        this.bookId = bookId;
        this.context = context;
    }

    public BookDO load(){
        try {
            InputStream is = context.getAssets().open("books/" + this.bookId + "/data.json");
            // available() is taken as the whole file size, and a single read fills the buffer,
            // which is then decoded with the platform default charset.
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            String json = new String(buffer);

            Gson gson = new Gson();
            return gson.fromJson(json, BookDO.class);

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

    }

}
