/*
 * Uploads a new topic as a multipart POST on a background task and turns the JSON reply into a
 * TData<TopicEditResult>. doInBackground calls upload, which puts identifiers into the URL through
 * buildParams and text fields into a CountingMultipartEntity. That entity's listener reports the
 * percentage sent through publishProgress. The hook methods onPreExecute, onProgressUpdate and
 * onPostExecute forward to an optional TaskCallback. Helper methods decode, downscale, rotate and
 * JPEG-compress an image file into a multipart body.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.elnoren.mobile.R;
import com.elnoren.mobile.util.CountingMultipartEntity;
import com.elnoren.video.util.AppLog;
import com.gartetor.common.GsonProvider;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.BitmapUtil;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.elnoren.mobile.ApiUrls;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("rawtypes")
@NBSInstrumented
public class TopicUploadTask extends MyAsyncTask<TopicUploadParam, Integer, TData<TopicEditResult>> {
	/**
	 * Null until setCallback is called, and every notify path checks it, so the task also runs
	 * without a listener.
	 */
	private TaskCallback callback = null;
	private Context context;
	/**
	 * Total multipart size, stored just before posting so the progress listener can turn bytes
	 * written into a percentage.
	 */
	private long contentLength; // 请求包的大小
	
	/*图片压缩相关设置*/
	private static final int MAX_EDGE = 1080;
	
	public TopicUploadTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute(){
		if(callback != null){
			callback.onPreExecute();
		}
	}

	@Override
	protected TData<TopicEditResult> doInBackground(TopicUploadParam... params) {
		return upload(params);
	}
	
	
	@Override
	protected void onProgressUpdate(Integer... values){
		notifyProgress(values);
	}

	@Override
	protected void onPostExecute(TData<TopicEditResult> result) {
		notifyPostExecute(result);
	}
	
	protected TData<TopicEditResult> upload(TopicUploadParam... params){
		// Only the first parameter is used.
		TopicUploadParam param = params[0];
		
		param.getFiles();
		
		// A cancelled task stops here and returns null, before any request is built.
		if (isCancelled()) {
			return null;
		}
		
		String url = ApiUrls.addTopicUrl(buildParams(param));

		String json = null;
		try {
			CountingMultipartEntity httpRequest = 
				new CountingMultipartEntity(new CountingMultipartEntity.ProgressListener() {

					@Override
					public void onProgress(long num) {
						// Bytes written divided by the total size, as a percentage: 500 of 2000
						// bytes gives 25.
						publishProgress((int) ((num / (float) contentLength) * 100));
					}

				});

			// Text parts are added only when non-empty. files_url and attachment use isBlank, so
			// values made only of whitespace are skipped too.
			if (!StringUtils.isEmpty(param.getContent())) {
				ContentBody body = createStringBody(param.getContent());
				httpRequest.addPart("topicContent", body);
			}
			if (!StringUtils.isEmpty(param.getTitle())) {
				ContentBody body = createStringBody(param.getTitle());
				httpRequest.addPart("topicTitle", body);
			}
			if(!StringUtils.isBlank(param.getFilesUrl())){
				ContentBody contentBody = new StringBody(param.getFilesUrl() + "", Charset.forName("UTF-8"));
				httpRequest.addPart("files_url", contentBody);
			}
			if(!StringUtils.isBlank(param.getAttachment())){
				ContentBody contentBody = createStringBody(param.getAttachment());
				httpRequest.addPart("attachment", contentBody);
			}
			
			// remind is always sent, while top is sent only when it is non-zero.
			ContentBody contentBody = createStringBody(param.getRemind() + "");
			httpRequest.addPart("remind", contentBody);
			
			if (param.getTop() != 0) {
				contentBody = createStringBody(param.getTop() + "");
				httpRequest.addPart("top", contentBody);
			}
			
			if (!StringUtils.isEmpty(param.getTags())) {
				contentBody = createStringBody(param.getTags());
				httpRequest.addPart("tags", contentBody);
			}
			
			// Read after every part has been added so the total covers the whole body, because the
			// listener divides by this value.
			contentLength = httpRequest.getContentLength();
			json = NetworkUtils.post(url, httpRequest);
		} catch (Exception e) {
		    
			e.printStackTrace();
		}
		
		// Any exception above leaves json null, which parseResult reports as a failed post.
		return parseResult(json);
	}
	
	/**
	 * Returns a TData in every path. An empty reply gives result 0 with a fixed message, and JSON
	 * that Gson cannot parse gives result 0 with the json-error string. Otherwise the parsed
	 * object is returned, with the raw text attached when it is non-null.
	 */
	private  TData<TopicEditResult> parseResult(String json){
		TData<TopicEditResult> result = new TData<TopicEditResult>();
		if (!StringUtils.isEmpty(json)) {
			try {
				// Gson needs the full generic type TData<TopicEditResult> to fill in the nested
				// result, so that type is built at runtime instead of passing TData.class.
				Type type = createParameterizedType(TData.class, TopicEditResult.class);
				Gson gson = GsonProvider.get();
                result = NBSGsonInstrumentation.fromJson(gson,json, type);
			} catch (Exception e) {
				result.setResult(0);
				result.setErrorMsg(this.context.getString(R.string.exception_data_json_error));
			}
		} else {
			result.setResult(0);
			result.setErrorMsg("抱歉，话题发表失败~~(>_<)~~，请稍后再试");
		}
		
		if(result != null){
			result.setJson(json);
		}
		return result;
	}
	
	/**
	 * uuid is always included, and bbsid, puid and folderId only when non-empty. The list goes to
	 * ApiUrls.addTopicUrl to form the request URL.
	 */
	private List<NameValuePair> buildParams(TopicUploadParam param) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uuid", param.getUuid()));
		
		if (!StringUtils.isEmpty(param.getGroupBBSId())) {
			params.add(new BasicNameValuePair("bbsid", param.getGroupBBSId()));			
		}
		if (!StringUtils.isEmpty(param.getPuid())) {
			params.add(new BasicNameValuePair("puid", param.getPuid()));
		}
		
		if (!StringUtils.isEmpty(param.getFolderId())) {
			params.add(new BasicNameValuePair("folderId", param.getFolderId()));
		}
		return params;
	}

	/**
	 * Returns null only if StringBody throws UnsupportedEncodingException, and callers add the
	 * body without checking it.
	 */
	private ContentBody createStringBody(String content){
		ContentBody body = null;
		try {
			body = new StringBody(content, Charset.forName("UTF-8"));
		} catch (UnsupportedEncodingException e) {
            e.printStackTrace();
		}
		return body;
	}
	
	/**
	 * Gives null for an empty path, a missing or non-regular file, an OutOfMemoryError while
	 * decoding, or a null bitmap after scaling and rotating. Otherwise it gives the processed
	 * image as JPEG bytes named after the current time in milliseconds.
	 */
	private ContentBody createImageBody(String path){
		if(StringUtils.isEmpty(path)){
			return null;
		}
		
		ContentBody body = null;
		File file = new File(path);
		if((!file.exists()) || (!file.isFile())){
			return body;
		}
		Bitmap src = null;
		try{
			src = decodeSampledBitmap(path);
		} catch (OutOfMemoryError e){
			AppLog.log("TopicUploadTask", "out of memory");
			System.gc();
			return body;
		}
		
		Bitmap dst = null;
		dst = scaleBitmap(src);
		dst = rotateBitmap(path, dst);
		if(dst == null){
			return body;
		}
		ByteArrayOutputStream baos = compressToStream(dst);

		String name = System.currentTimeMillis() + ".jpg"; 
		body = new ByteArrayBody(baos.toByteArray(), name);
		
		// The bytes have already been copied into the body, so the bitmap can be recycled here.
		dst.recycle();
		try {
			baos.flush();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		baos = null;
		return body;
	}

	/**
	 * 根据图片的宽高来决定对图片的压缩采样率
	 */
	public Bitmap decodeSampledBitmap(String path) {
		int reqSize = MAX_EDGE;
		int width = 0;
		int height = 0;
		int sample = 1;
		Bitmap bitmap = null;
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first pass reads only the dimensions into outWidth and outHeight and allocates no
		// pixels.
		o.inJustDecodeBounds = true;
		NBSBitmapFactoryInstrumentation.decodeFile(path,o);
		width = o.outWidth;
		height = o.outHeight;
		// 根据实际图片的宽高设置采样率
		if (height < width) {
			if (height > reqSize)
				sample = height / reqSize;
		} else {
			if (width > reqSize)
				sample = width / reqSize;
		}
		o.inJustDecodeBounds = false;// inJustDecodeBounds设为false
		o.inSampleSize = sample;
		o.inPurgeable = true;
		o.inInputShareable = true;
		bitmap = NBSBitmapFactoryInstrumentation.decodeFile(path, o);
		return bitmap;
	}
	
	//按比例缩放, 最短边不超过reqSize
	private Bitmap scaleBitmap(Bitmap dst) {
		Bitmap scaleImg = null;
		if (dst == null || dst.isRecycled())
			return scaleImg;
		int reqSize = MAX_EDGE;
		int width = dst.getWidth();
		int height = dst.getHeight();
		// Only the shorter edge is brought down to MAX_EDGE: a 2000x1500 bitmap goes through
		// scaleToHeight with 1080, and square images take the width branch. Bitmaps already within
		// the limit are returned unchanged, and a null or recycled input gives null.
		if (height < width) {
			//宽大于高，只设置高的大小
			if (height > reqSize) {
				scaleImg = BitmapUtil.scaleToHeight(dst, MAX_EDGE);
				return scaleImg;
			}
		} else {
			//高不小于宽，只设置宽的大小
			if (width > reqSize) {
				scaleImg = BitmapUtil.scaleToWidth(dst, MAX_EDGE);
				return scaleImg;
			}
		}
		return dst;
	}
	
	private ByteArrayOutputStream compressToStream(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 45 out of 100 gives up image detail for a smaller upload.
		bm.compress(Bitmap.CompressFormat.JPEG, 45, baos);
		return baos;	
	}
	
	private Bitmap rotateBitmap(String path, Bitmap b){
		// The rotation comes from the file's EXIF data, so it is read from the path rather than
		// from the decoded bitmap.
		int angle = com.gartetor.common.ExifUtils.getRotation(path);
		if(angle > 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			int width = b.getWidth();
			int height = b.getHeight();
			Bitmap ret = Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);
			// The input is recycled once the rotated copy exists, so callers must use only the
			// returned bitmap.
			b.recycle();
			return ret;
		}
		return b;
	}

	// 获取指定文件大小
	@SuppressWarnings("resource")
	private static long getFileSize(String fileName) {
		File file = new File(fileName);
		long size = 0;
		if (file.exists()) {
			FileInputStream fis = null;
			// available() on a newly opened stream is taken as the size, and any exception leaves
			// it at 0, the same as a missing file.
			try {
				fis = new FileInputStream(file);
				size = fis.available();
			} catch (Exception e) {
				// 捕获所有的异常，保证下程序继续执行
			}
		} else {
			Log.e("获取文件大小", "文件不存在!");
			return size;
		}

		return size;
	}
	
	protected void notifyProgress(Integer... progresses) {
		if (callback != null) {
			callback.onUpdateProgress(progresses[0]);
		}
	}
	
	protected void notifyPostExecute(TData<TopicEditResult> result){
			if(callback!=null)
			callback.onPostExecute(result);
	}
	
	/**
	 * A minimal ParameterizedType for a top-level raw type, so the owner type is null. It is what
	 * tells Gson the generic target type.
	 */
	static ParameterizedType createParameterizedType(final Class rawType, final Type... typeArguments) {
		return new ParameterizedType() {
				@Override
				public Type[] getActualTypeArguments() {
					return typeArguments;
				}

				@Override
				public Type getRawType() {
					return rawType;
				}

				@Override
				public Type getOwnerType() {

					return null;
				}
			};
		}

	/**
	 * Set this before the task runs so that onPreExecute also reaches the listener.
	 */
	@Override
	public void setCallback(TaskCallback callback) {
		this.callback = callback;
	}
}
