/*
 * Downloads one fixed-size slice of a remote file with an HTTP Range request and writes it at the
 * same offset of a shared local file, so several threads can fill one file side by side. The owner
 * passes a 1-based index and the bytes already done, which together fix the slice and where to
 * resume. After each chunk is written, the owner hears of it through update and append.
 * requestStop from another thread ends the loop after the current chunk. The owner then gets
 * onThreadFinished on success, or onThreadStopped on a stop or an error.
 */
package app.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * 下载线程，包括对下载文件的独立写入和网络下载的独立请求
 */
public class DownloadThread extends Thread {
	private static final String TAG = "DownloadThread";
	private static final int BUFFER_SIZE = 8192;
	//url.
	private URL url;
	// 需要写入的本地存储文件
	private File file;
	// 该线程需要写入的大小
	private int blockSize;
	// 已经下载完毕的大小
	private int downloaded;
	// 此线程的序号，回调 update 时标识是哪个线程发出的回调
	private int index;
	// 下载状态监听器
	private MultiThreadDownloader listener;
	// 是否已经下载完毕
	private boolean finished = false;
	//是否要求暂停
	private volatile boolean stopRequested;

	/************************************************************************
	 * 线程构造器
	 *********************************************************************** /
	 * @param listener
	 *            下载状态监听器
	 * @param url
	 *            下载地址
	 * @param file
	 *            下载本地保存文件
	 * @param length
	 *            该线程需要写入的大小
	 * @param downloaded
	 *            已经下载完毕的大小
	 * @param index
	 *            线程序号
	 */
	public DownloadThread(MultiThreadDownloader listener, URL url, File file, int length, int downloaded, int index) {
		this.url = url;
		this.file = file;
		this.blockSize = length;
		this.listener = listener;
		this.downloaded = downloaded;
		this.index = index;
		stopRequested = false;
	}

	// 请求暂停下载
	public synchronized void requestStop() {
		// run reads this flag only after a chunk has been written, so the thread ends once the
		// next read returns, not at once.
		this.stopRequested = true;
	}

	/************************************************************************
	 * 线程实现方法，完成向本地文件的流写入和网络连接请求的流读取，以及进度监听器
	 *********************************************************************** /
	 */
	@Override
	public void run() {
		// A slice that is already complete does no work and makes no callback, and finished stays
		// false.
		if (downloaded < blockSize) {
			HttpURLConnection http = null;
			InputStream inStream = null;
			RandomAccessFile threadFile = null;
			try {
				http = (HttpURLConnection)url.openConnection();
				http.setConnectTimeout(60 * 1000);
				http.setRequestMethod("GET");
				http.setRequestProperty("Accept", "*/*");
				http.setRequestProperty("Referer", url.toString());
				http.setRequestProperty("Charset", "UTF-8");
				if (http instanceof HttpsURLConnection) {
					SSLContext sslContext = SslHelper.getSslContext();
					if (sslContext != null) {
						((HttpsURLConnection)http).setSSLSocketFactory(sslContext.getSocketFactory());
						((HttpsURLConnection)http).setHostnameVerifier(SslHelper.hostnameVerifier);
					}
				}
				// 获取开始位置及结束位置
				int startPos = blockSize * (index - 1) + downloaded;
				// The index is 1-based and both ends are inclusive. For example, blockSize 1000,
				// index 2 and downloaded 200 give the range 1200-1999, and the file is written
				// from 1200.
				int endPos = blockSize * index - 1;
				// 设置获取实体数据的范围
				http.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
				//保持网络连接，有数据的话
				http.setRequestProperty("Connection", "Keep-Alive");

				//获取数据的远程输入流
				inStream = http.getInputStream();
				//读取的缓冲数组
				byte[] buffer = new byte[BUFFER_SIZE];
				//读取的长度
				int length = 0;
				// From here on, the file is only opened and written by this thread at its own
				// offsets.
				print("Thread " + this.index + " start download from position " + startPos);

				//获取存储下载文件的 RandomAccessFile（这样支持多线程写入，因为可以设置偏移量）
				threadFile = new RandomAccessFile(this.file, "rwd");
				//偏移到开始写入的位置
				threadFile.seek(startPos);
				// Each chunk is written before the counters and callbacks move, so the reported
				// count never runs ahead of the file.
				while ((length = inStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
					//写入内容
					threadFile.write(buffer, 0, length);
					// downloaded counts bytes of this slice only. update receives this running
					// total, and append receives just the new chunk's size.
					downloaded += length;
					//会掉监听器的更新函数
					listener.update(index, downloaded);
					listener.append(length);
					//有要求暂停的，则退出不再下载
					if (stopRequested) {
						// On a stop, finished stays false and downloaded keeps the bytes written.
						// A new thread given that count resumes at the next byte.
						threadFile.close();
						inStream.close();
						listener.onThreadStopped();
						return;
					}
				}
				//关闭流
				threadFile.close();
				inStream.close();
				print("Thread " + this.index + " download finish");
				// Set before the owner is told, so an owner that checks isFinished in
				// onThreadFinished already sees true.
				finished = true;
				//通知该线程下载完成
				listener.onThreadFinished();
			} catch (Exception e) {
				AppLog.e(TAG, "", e);
				close(threadFile);
				close(inStream);
				if (http != null) {
					http.disconnect();
				}
				//异常时标记为失败
				downloaded = -1;
				// A failure sends the same callback as a pause. Only getDownloaded returning -1
				// tells the two apart.
				listener.onThreadStopped();
			}
		}
	}


	/**
	 * Logs instead of throwing, so cleanup in the catch block cannot raise a second exception over
	 * the first.
	 */
	private static void close(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			AppLog.e(TAG, "", e);
		}
	}

	/************************************************************************
	 * 打印日志.
	 *********************************************************************** /
	 */
	private static void print(String msg) {
		AppLog.i(TAG, msg);
	}

	/**
	 * True only when the response was read to its end with no stop and no error.
	 */
	public boolean isFinished() {
		return finished;
	}

	/**
	 * Bytes of this slice written so far, or -1 after an error.
	 */
	public long getDownloaded() {
		return downloaded;
	}
}
