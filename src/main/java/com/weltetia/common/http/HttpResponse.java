/*
 * Carries what came back from one request, filled through setters while the response is read. A
 * response may hold its body as text, parsed JSON, raw bytes or a saved file, and getDrawable
 * turns the bytes or the file into an image. clean drops the connection reference once reading is
 * done.
 */
package com.weltetia.common.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.weltetia.common.MyApplication;
import com.weltetia.common.utils.JSONObjectProxy;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 请求的结果：状态、内容类型和长度，以及读到的内容（文字、JSON、字节或保存的文件）
 */
public class HttpResponse {

    /**
     * clean only sets this reference to null; it does not disconnect the connection or close
     * inputStream.
     */
    private HttpURLConnection httpURLConnection;

    private int code;

    private String type;

    private long length;

    private InputStream inputStream;

    private String string;

    private JSONObjectProxy jsonObject;

    /**
     * getDrawable prefers these bytes over saveFile when both are present.
     */
    private byte[] inputData;

    private File saveFile;

    private String shareImagePath;

    public HttpResponse() {
    }

    public HttpResponse(HttpURLConnection httpURLConnection) {
        this.httpURLConnection = httpURLConnection;
    }

    /**
     * 内容读完后放开连接
     */
    public void clean() {
        httpURLConnection = null;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

    public JSONObjectProxy getJSONObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObjectProxy jsonObject) {
        this.jsonObject = jsonObject;
    }

    public byte[] getInputData() {
        return inputData;
    }

    public void setInputData(byte[] inputData) {
        this.inputData = inputData;
    }

    public File getSaveFile() {
        return saveFile;
    }

    public void setSaveFile(File saveFile) {
        this.saveFile = saveFile;
    }

    public void setShareImagePath(String shareImagePath) {
        this.shareImagePath = shareImagePath;
    }

    /**
     * 把图片内容做成Drawable，先用内存中的字节，没有时读保存的文件
     *
     * @return 不是图片时返回null
     */
    public Drawable getDrawable() {
        Bitmap bitmap = null;
        // The bytes take priority over the file: if inputData is set but does not decode, null is
        // returned without trying saveFile.
        if (inputData != null) {
            bitmap = BitmapFactory.decodeByteArray(inputData, 0, inputData.length);
        } else if (saveFile != null) {
            bitmap = BitmapFactory.decodeFile(saveFile.getAbsolutePath());
        }
        // BitmapFactory returns null for data it cannot decode, which is how non-image content
        // ends up as null.
        if (bitmap == null) {
            return null;
        }
        // Wrapping the bitmap with the application's Resources lets the drawable take the screen
        // density into account.
        return new BitmapDrawable(MyApplication.getInstance().getResources(), bitmap);
    }

}
