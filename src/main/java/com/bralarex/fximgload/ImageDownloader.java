/*
 * Loads images from URLs into ImageViews on background AsyncTasks, decodes them with
 * BitmapFactory, can crop them to a circle or rounded corners, and caches them in an in-memory
 * ImageCache and an on-disk FileCache. Each view keeps its current task under a tag id, and
 * starting a new load cancels that task so an older result is never placed on the view. A task
 * looks in memory first, using a key built from the url, cut type and target size, then in the
 * file cache, then on the network through HttpDownloadUtil. It decodes once at a coarse sample to
 * learn the proportions, computes a sample factor from the view size, and decodes again. The
 * screen limits and the tag id are static and set by the first instance constructed, while the
 * cache flags are per instance and read by tasks while they run.
 */
package com.bralarex.fximgload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valsarex.kanku.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片文件加载类
 * 使用BitmapFactory进行图片数据加载,
 * 提供了图片的加载与缓存机制
 */
@SuppressLint("NewApi")
public class ImageDownloader {
	/**
	 * Each task loads one url into one view: doInBackground returns the bitmap, and onPostExecute
	 * shows it, re-reads it at a smaller size, or starts a retry.
	 */
	class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {

		/**
		 * Set when the bitmap came from memory, so onPostExecute skips the resize re-read because
		 * the cached entry already matches its key's size.
		 */
		private boolean isFromMemoryCache = false;
		/**
		 * 请求地址
		 */
		private String url;
		/**
		 * 界面控件
		 */
		private ImageView imageView;
		/**
		 * 是否强制终止当前异步请求
		 */
		public boolean stop = false;
		/**
		 * 请求重新加载次数
		 */
		private Integer reloadCount = 1;
		/**
		 * 图片加载比例
		 */
		private Double inSampleSize = 1.0;
		/**
		 * 图片裁剪类型
		 */
		private ImgCutType imgCutTypeByDownload = imgCutType;
		/**
		 * 需要的图片高度和宽度<br>
		 * 根据控件大小进行裁剪
		 */
		private Integer w, h;
		/**
		 * Built from the url, this task's cut type, w and h. For example, w=480 and
		 * h=800 appends "480800", so one url at different sizes gets separate entries.
		 */
		private String imgCacheKey;

		/**
		 * 构造图片文件加载类的核心方法<br>
		 * 根据控件大小确定图片的加载尺寸<br>
		 * imgCutType不为空的情况下，使用imgCutType作为切图方式<br>
		 * url:图片加载地址<br>
		 * 
		 * @param imageView
		 * @param url
		 */
		public BitmapDownloaderTask(ImageView imageView, String url,
				ImgCutType imgCutType) {
			// A null cut type keeps the instance default that the field initializer copied when
			// the task was created.
			if (imgCutType != null) {
				this.imgCutTypeByDownload = imgCutType;
			}
			this.imageView = imageView;
			this.url = url;
			// 依据控件长宽确定文件长宽
			ImageSize imageSize = getImageSizeScaleTo(imageView);
			// The target size comes from the view's measured or layout size, falls back to the
			// screen metrics, and is capped at the stored display limits.
			this.w = imageSize.getWidth();
			this.h = imageSize.getHeight();
		}

		/**
		 * 递归:最多递归2次
		 * 
		 * @param imageView
		 * @param url
		 * @param w
		 * @param h
		 * @param reloadTime
		 */
		public BitmapDownloaderTask(ImageView imageView, String url, Integer w,
				Integer h, Integer reloadTime, ImgCutType imgCutType) {
			// The retry constructor reuses the previous task's w and h instead of measuring the
			// view again.
			if (imgCutType != null) {
				this.imgCutTypeByDownload = imgCutType;
			}
			this.imageView = imageView;
			this.url = url;
			this.w = w;
			this.h = h;
			// A fresh task starts at 1, so the first retry gets 2 and the second gets 3;
			// onPostExecute retries only while the count is below 3, which allows at most two
			// retries.
			this.reloadCount = reloadTime + 1;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// onPostExecute rebuilds the key in the same format after changing w and h, so both
			// places must stay in step.
			this.imgCacheKey = url + String.valueOf(imgCutTypeByDownload) + this.w
					+ this.h;
			Bitmap bitmap = null;
			// 如果打开了内存缓存，优先从内存缓存中查找
			if (isMemoryCache) {
				bitmap = imageCache.getBitmapFromCache(imgCacheKey);
			}
			// 如果内存缓存未命中，则尝试从硬盘中加载
			if (bitmap == null) {
				InputStream in = null;
				// This is set whenever the file cache is on, even if no cached file exists, so a
				// null first decode also clears both caches before downloading.
				boolean isFromFileCache = false;
				// 如果打开了硬盘缓存，则优先使用硬盘缓存
				if (isFileCache) {
					isFromFileCache = true;
					in = fileCache.getInputStreamFromFileCache(url);
				}
				/**
				 * 图片预读取,只为图片大小比例使用
				 */
				inSampleSize = 10.0;
				// 第一次读取图片
				bitmap = readBitMap(in, inSampleSize);
				// closeStream ignores a null stream, so this step is harmless when no cached file
				// was found.
				closeStream(in);
				// 第一次读取图片失败，从文件缓存读取出发生异常，重新尝试下载
				if (bitmap == null && isFromFileCache) {
					// A cached file that fails to decode is treated as unusable: both cache
					// entries are dropped and the url is fetched again.
					imageCache.removeBitmapFromCache(imgCacheKey);
					fileCache.removeFileCache(url);
					in = downloadBitmap(url);
				}
				// 图片没有从文件缓存中获取到，尝试网络加载
				else if (bitmap == null) {
					in = downloadBitmap(url);
				}
				// 图片文件下载完毕，再次尝试通过BitmapFactory解码
				if (bitmap == null && in != null) {
					// This decode still uses factor 10 and only serves to learn the image's
					// proportions; the full-quality read follows.
					bitmap = readBitMap(in, inSampleSize);
					closeStream(in);
				}
				// 经过一系列的图片加载
				if (bitmap != null) {
					// 根据预读取图片尺寸计算缩放比例
					calculateInSampleSize(bitmap.getWidth(), bitmap.getHeight());
					// The source is opened again because the earlier stream was consumed and
					// closed; with the file cache on, this reads the file that downloadBitmap
					// saved.
					if (isFileCache) {
						in = fileCache.getInputStreamFromFileCache(url);
					} else {
						in = downloadBitmap(url);
					}
					// 按计算后的比例读取图片文件
					bitmap = readBitMap(in, inSampleSize);
					closeStream(in);
					// 根据切图要求,进行数据的二次切图
					if (bitmap != null) {
						// Cropping runs before caching, so the memory entry already holds the
						// final shape.
						bitmap = cutImage(bitmap, w, h, imgCutTypeByDownload);
					}
					// Only the sized and cropped bitmap is cached, under the key that includes w
					// and h.
					if (isMemoryCache && bitmap != null) {
						imageCache.addBitmapToCache(imgCacheKey, bitmap);
					}
				}
			}
			// 将图片添加到内存缓存
			else {
				// The hit is stored again under the same key and flagged for onPostExecute.
				isFromMemoryCache = true;
				imageCache.addBitmapToCache(imgCacheKey, bitmap);
			}
			// A null result after every source has failed leads onPostExecute to the retry branch.
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A task that startToDrawImage replaced was cancelled, and its result must not
			// overwrite the newer load.
			if (isCancelled()) {
				return;
			}
			if (imageView != null && bitmap != null) {
				// With the file cache on, the image is re-read from the file when the view now
				// fits in a smaller size. Stretch types
				// compare only their own axis; other types require both axes to be smaller.
				if (!isFromMemoryCache) {
					// The view is measured again because it may have been laid out after the
					// constructor fell back to screen size, for example 1080 wide then and 200
					// wide now.
					ImageSize imageSize = getImageSizeScaleTo(imageView);
					/**
					 * 如果控件尺寸小于图片尺寸，按控件尺寸重新读取图片
					 */
					if (isFileCache && (imgCutTypeByDownload == ImgCutType.高度拉伸
							&& imageSize.getHeight() < bitmap.getHeight()
							|| imgCutTypeByDownload == ImgCutType.宽度拉伸
							&& imageSize.getWidth() < bitmap.getWidth()
							|| imageSize.getWidth() < bitmap.getWidth()
							&& imageSize.getHeight() < bitmap.getHeight())) {
						// For example, with 不做处理, a 200x200 view and a 1080x300 bitmap, both axes
						// are smaller and the image is re-read; with a 200x400 view it is not,
						// because 400 is not below 300.
						imageCache.removeBitmapFromCache(imgCacheKey);
						w = imageSize.getWidth();
						h = imageSize.getHeight();
						imgCacheKey = url + String.valueOf(imgCutTypeByDownload) + this.w
								+ this.h;
						// inSampleSize still holds the factor used for this bitmap, so the bitmap
						// size times that factor estimates the source size.
						calculateInSampleSize(bitmap.getWidth(),
								bitmap.getHeight());
						InputStream in = null;
						// This second read runs inside onPostExecute, on the main thread.
						if (isFileCache) {
							in = fileCache.getInputStreamFromFileCache(url);
						} else {
							in = downloadBitmap(url);
						}
						bitmap = readBitMap(in, inSampleSize);
						closeStream(in);
						bitmap = cutImage(bitmap, w, h, imgCutTypeByDownload);
						if (isMemoryCache) {
							imageCache.addBitmapToCache(imgCacheKey, bitmap);
						}
					}
				}
				imageView.setImageBitmap(bitmap);
			} else {
				// A retry needs openNullGetAgain to have been called, the view to still exist, and
				// fewer than two earlier retries.
				if (isNullGetAgain && imageView != null && reloadCount < 3) {
					cancel(false);
					BitmapDownloaderTask task = new BitmapDownloaderTask(
							imageView, url, w, h, reloadCount, imgCutTypeByDownload);
					// The new task replaces this one as the view's tag, so a later
					// startToDrawImage cancels the retry and not this finished task.
					task.stop = stop;
					imageView.setTag(image_download_tag, task);
					task.execute();
				}
			}
		}

		/**
		 * 根据拉伸类型,进行预读取文件大小缩放
		 * 
		 * @param sampleWidth
		 * @param sampleHeight
		 */
		private void calculateInSampleSize(int sampleWidth, int sampleHeight) {
			// Example: with 宽度拉伸, w=200 and a probe decoded 108 wide at factor 10, 1080>200 gives
			// (108/200)*10 = 5.4, which readBitMap truncates to 5.
			if (imgCutTypeByDownload == ImgCutType.宽度拉伸
					&& sampleWidth * inSampleSize > w) {
				inSampleSize = ((double) sampleWidth / w) * inSampleSize;
			} else if (imgCutTypeByDownload == ImgCutType.高度拉伸
					&& sampleHeight * inSampleSize > h) {
				inSampleSize = ((double) sampleHeight / h) * inSampleSize;
			} else if (sampleWidth * inSampleSize > w
					&& sampleHeight * inSampleSize > h) {
				// Both axes exceed the target here, and the integer quotients pick the ratio:
				// w=h=200 with a 108x54 probe gives 1 < 3, so the width ratio yields 5.4.
				inSampleSize = w/sampleWidth < h/sampleHeight ? ((double) sampleWidth / w) * inSampleSize
						: ((double) sampleHeight / h) * inSampleSize;
			} else {
				// When the estimated source already fits the target on the tested axes, the image
				// is read at full resolution.
				inSampleSize = 1.0;
			}
			inSampleSize += 0;
		}
	}

	/**
	 * 图片内存缓存容器
	 */
	ImageCache imageCache;
	/**
	 * 文件缓存容器
	 * 将图片文件缓存到文件
	 */
	FileCache fileCache;
	/**
	 * 默认图片
	 */
	private Bitmap defaultBitmap;
	/**
	 * 图片最大宽度和高度
	 */
	private static Integer maxImageWidth, maxImageHeight;
	/**
	 * 域名
	 */
	private static String imgDomainUrl;
	/**
	 * 图片加载Tag标识
	 */
	private static int image_download_tag = -1;
	/**
	 * 图片样式默认不进行任何处理
	 */
	private ImgCutType imgCutType = ImgCutType.不做处理;
	/**
	 * 是否打开文件缓存
	 */
	private boolean isFileCache = true;
	/**
	 * 是否打开内存缓存
	 */
	private boolean isMemoryCache = true;
	/**
	 * 如果文件请求失败,是否需要重新请求
	 */
	private boolean isNullGetAgain = false;

	/**
	 * 文件缓存类的初始方法<br>
	 * 适用于图片在同一个界面中显示样式相同<br>
	 * 
	 * @param activity
	 *            同一个界面
	 * @param defaultImg
	 *            默认显示图片
	 */
	public ImageDownloader(Activity activity, int defaultImg,
			ImgCutType imgCutType) {
		// This field is static and every constructor rewrites it, so the last instance built sets
		// the prefix that startToDrawImage adds to urls not starting with http.
		imgDomainUrl = "";// 需要更改
		// -1 marks the tag id as unresolved, so the resource id is looked up only once.
		if (image_download_tag == -1) {
			image_download_tag = R.id.image_download_tag;
		}
		// The limits are fixed by the first activity that constructs an instance and are shared by
		// all later instances.
		if (maxImageWidth == null) {
			maxImageWidth = activity.getWindowManager().getDefaultDisplay()
					.getWidth();
		}
		if (maxImageHeight == null) {
			maxImageHeight = activity.getWindowManager().getDefaultDisplay()
					.getHeight();
		}
		this.imgCutType = imgCutType;
		imageCache = new ImageCache();
		fileCache = new FileCache(activity);
		// decodeResource returns null for an id it cannot decode, which is why the crop below
		// checks for null.
		defaultBitmap = BitmapFactory.decodeResource(activity.getResources(),
				defaultImg);
		// 如果默认图片不为空，则对图片进行裁剪
		if (defaultBitmap != null && imgCutType == ImgCutType.切圆) {
			defaultBitmap = toRoundCorner(defaultBitmap);
		} else if (defaultBitmap != null && imgCutType == ImgCutType.切圆角) {
			defaultBitmap = toRoundCornerAngle(defaultBitmap, 15);
		}
	}

	/**
	 * 文件缓存类的初始方法<br>
	 * 适用界面中加载样式相同 <br>
	 * 
	 * @param activity
	 */
	public ImageDownloader(Activity activity, ImgCutType imgCutType) {
		// This does the same static setup as the first constructor, but leaves defaultBitmap null
		// until setDefaultBitmap is called.
		imgDomainUrl = "";// 需要更改
		if (image_download_tag == -1) {
			image_download_tag = R.id.image_download_tag;
		}
		if (maxImageWidth == null) {
			maxImageWidth = activity.getWindowManager().getDefaultDisplay()
					.getWidth();
		}
		if (maxImageHeight == null) {
			maxImageHeight = activity.getWindowManager().getDefaultDisplay()
					.getHeight();
		}
		this.imgCutType = imgCutType;
		imageCache = new ImageCache();
		fileCache = new FileCache(activity);
	}

	/**
	 * 文件缓存类的初始方法<br>
	 * 在同一个中加载默认图片<br>
	 * 适用界面中加载样式不同 <br>
	 * 初始化默认图片
	 * 
	 * @param activity
	 */
	public ImageDownloader(Activity activity, int defaultImg) {
		imgDomainUrl = "";// 需要更改
		if (image_download_tag == -1) {
			image_download_tag = R.id.image_download_tag;
		}
		if (maxImageWidth == null) {
			maxImageWidth = activity.getWindowManager().getDefaultDisplay()
					.getWidth();
		}
		if (maxImageHeight == null) {
			maxImageHeight = activity.getWindowManager().getDefaultDisplay()
					.getHeight();
		}
		// Without a cut type this instance keeps 不做处理, so the default image is not cropped.
		imageCache = new ImageCache();
		fileCache = new FileCache(activity);
		defaultBitmap = BitmapFactory.decodeResource(activity.getResources(),
				defaultImg);
	}

	/**
	 * 文件缓存类的初始方法
	 * 在同一个Activity中<br>
	 * 如果需要不同的样式，则需要编写相应样式代码<br>
	 * 
	 * @param activity
	 *            Activity
	 */
	public ImageDownloader(Activity activity) {
		imgDomainUrl = "";// 需要更改
		if (image_download_tag == -1) {
			image_download_tag = R.id.image_download_tag;
		}
		if (maxImageWidth == null) {
			maxImageWidth = activity.getWindowManager().getDefaultDisplay()
					.getWidth();
		}
		if (maxImageHeight == null) {
			maxImageHeight = activity.getWindowManager().getDefaultDisplay()
					.getHeight();
		}
		// defaultBitmap stays null here, so setImageViewDefault clears the view until a default is
		// set.
		imageCache = new ImageCache();
		fileCache = new FileCache(activity);
	}

	/**
	 * 清除所有硬盘缓存文件
	 */
	public void cleanFileCache() {
		if (fileCache != null) {
			fileCache.clearCache();
		}
	}

	/**
	 * 设置默认加载图片
	 * 
	 * @param defaultBitmap
	 *            默认下载图片
	 */
	public void setDefaultBitmap(Bitmap defaultBitmap) {
		this.defaultBitmap = defaultBitmap;
	}

	/**
	 * 设置图片类型：任意，切圆，切圆角
	 * 
	 * @param imgCutType
	 */
	public void setImgCutType(ImgCutType imgCutType) {
		this.imgCutType = imgCutType;
	}

	/**
	 * 说明:设置图片，在获取图片后，没有内容，是否需要再次获取图片<br>
	 * 在不进行设置的情况下，默认值为false
	 */
	public void openNullGetAgain() {
		this.isNullGetAgain = true;
	}

	/**
	 * 关闭在手机硬盘中存储图片<br>
	 * 默认打开文件本地缓存
	 */
	public void closeFileCache() {
		// Tasks read this flag in doInBackground instead of copying it when created, so changing
		// it also affects tasks already started.
		this.isFileCache = false;
	}

	/**
	 * 打开在手机硬盘中的缓存文件<br>
	 * 默认打开文件本地缓存
	 */
	public void openFileCache() {
		this.isFileCache = true;
	}

	/**
	 * 禁用内存中保存的图片<br>
	 * 默认设置内存中的图片可以被保存
	 */
	public void closeMemoryCache() {
		this.isMemoryCache = false;
	}

	/**
	 * 设置内存中保存图片<br>
	 * 默认设置内存中的图片可以被保存
	 */
	public void openMemoryCache() {
		this.isMemoryCache = true;
	}

	/**
	 * 设置图片属性，补充输入默认图片
	 * 
	 * @param ImageView
	 *            接收图片控件
	 */
	private void setImageViewDefault(ImageView ImageView) {
		ImageView.setImageBitmap(defaultBitmap);
	}

	/**
	 * 图片加载<br>
	 * 如果缓存状态下的图片不为空<br>
	 * 重新加载网络图片，替换缓存状态的图片
	 * 
	 * @param url
	 *            图片地址
	 * @param imageView
	 *            显示对象
	 */
	public void keepDownload(String url, ImageView imageView) {
		// The drawing cache is built only to test whether the view can render anything; the
		// placeholder is set only when it cannot, so a previous image stays visible until the new
		// one arrives.
		imageView.setDrawingCacheEnabled(true);
		imageView.buildDrawingCache();
		if (imageView.getDrawingCache() == null) {
			setImageViewDefault(imageView);
		}
		startToDrawImage(url, imageView, null);
	}

	/**
	 * 图片加载<br>
	 * 去除缓存状态下的图片<br>
	 * 重新加载网络图片
	 * 
	 * @param url
	 *            图片地址
	 * @param imageView
	 *            显示对象
	 */
	public void cleanDownload(String url, ImageView imageView) {
		// This always shows the placeholder first, even if the view already displays an image.
		setImageViewDefault(imageView);
		startToDrawImage(url, imageView, null);
	}

	/**
	 * 图片加载<br>
	 * 如果缓存状态下的图片不为空<br>
	 * 重新加载网络图片，替换缓存状态的图片
	 * 
	 * @param url
	 *            图片地址
	 * @param imageView
	 *            显示对象
	 * @param imgCutType
	 *            切图方式
	 */
	public void keepDownload(String url, ImageView imageView,
			ImgCutType imgCutType) {
		imageView.setDrawingCacheEnabled(true);
		imageView.buildDrawingCache();
		if (imageView.getDrawingCache() == null) {
			setImageViewDefault(imageView);
		}
		startToDrawImage(url, imageView, imgCutType);
	}

	/**
	 * 图片加载<br>
	 * 去除缓存状态下的图片<br>
	 * 重新加载网络图片
	 * 
	 * @param url
	 *            图片地址
	 * @param imageView
	 *            显示对象
	 * @param imgCutType
	 *            切图方式
	 */
	public void cleanDownload(String url, ImageView imageView,
			ImgCutType imgCutType) {
		setImageViewDefault(imageView);
		startToDrawImage(url, imageView, imgCutType);
	}

	/**
	 * 图片加载执行类<br>
	 * 检查是否有未执行完毕的异步执行类，如果有，停止进行，并重新执行<br>
	 * 异步执行图片加载类
	 * 
	 * @param url
	 *            图片地址
	 * @param imageView
	 *            显示对象
	 * @param imgCutType
	 *            切图方式
	 */
	private void startToDrawImage(String url, ImageView imageView,
			ImgCutType imgCutType) {
		if (url != null && !url.startsWith("http")) {
			url = imgDomainUrl + url;
		}
		// Only one task per view is tracked; cancel(false) lets the old background work finish but
		// keeps its result off the view.
		if (imageView.getTag(image_download_tag) != null) {
			BitmapDownloaderTask tempBitmapDownloaderTask = (BitmapDownloaderTask) imageView
					.getTag(image_download_tag);
			tempBitmapDownloaderTask.cancel(false);
		}
		BitmapDownloaderTask tempBitmapDownloaderTask = new BitmapDownloaderTask(
				imageView, url, imgCutType);
		imageView.setTag(image_download_tag, tempBitmapDownloaderTask);
		tempBitmapDownloaderTask.execute();
	}

	/**
	 * 获取图片加载文件流
	 * 
	 * @param url
	 *            网络地址
	 * @return InputStream 文件流
	 */
	private InputStream downloadBitmap(String url) {
		// With the file cache on, the network stream is saved to a file and closed, and the
		// returned stream reads that file, so later steps can reopen it from cache.
		InputStream in = null;
		InputStream httpin = null;
		try {
			httpin = HttpDownloadUtil.DOWNLOAD(url);
			// 如果打开文件缓存，则通过文件缓存再次读取图片
			if (isFileCache) {
				fileCache.addToFileCache(url, httpin);
				closeStream(httpin);
				in = new FileInputStream(fileCache.getFromFileCache(url));
			} else {
				in = httpin;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return in;
	}

	/**
	 * 关闭文件流
	 */
	private static void closeStream(InputStream in) {
		// A null stream is ignored, and close failures are printed instead of thrown.
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 裁剪图片为指定要求<br>
	 * 
	 * @param bitmap
	 * @param w
	 * @param h
	 * @param imgCutType
	 * @return
	 */
	private Bitmap cutImage(Bitmap bitmap, int w, int h,
			ImgCutType imgCutType) {
		// Only 切圆 and 切圆角 change the pixels; the stretch types return the bitmap unchanged.
		if (imgCutType == ImgCutType.切圆) {
			bitmap = toRoundCorner(bitmap);
		} else if (imgCutType == ImgCutType.切圆角) {
			bitmap = toRoundCornerAngle(bitmap, 15);
		}
		return bitmap;
	}

	/**
	 * 将图片转换为圆形图片
	 * 
	 * @param bitmap
	 * @return
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap) {
		Bitmap output = null;
		float roundPx = 0;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 对图片宽高大小进行判定
		if (width <= height) {
			output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
			// A corner radius of half the side turns the rounded rectangle into a circle.
			roundPx = width / 2;
			float left = 0, top = 0, right = width, bottom = width;
			height = width;
			float dst_left = 0, dst_top = 0, dst_right = width, dst_bottom = width;
			Canvas canvas = new Canvas(output);
			final int color = 0xff424242;
			final Paint paint = new Paint();
			final Rect src = new Rect((int) left, (int) top, (int) right,
					(int) bottom);
			final Rect dst = new Rect((int) dst_left, (int) dst_top,
					(int) dst_right, (int) dst_bottom);
			final RectF rectF = new RectF(dst);
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
			// The opaque circle is drawn first, and SRC_IN then keeps bitmap pixels only where the
			// circle covers, leaving the corners transparent in the ARGB_8888 output.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, src, dst, paint);
			return output;
		} else {
			output = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
			roundPx = height / 2;
			float left = (width - height) / 2, top = 0, right = width
					- (width - height) / 2, bottom = height;
			width = height;
			float dst_left = 0, dst_top = 0, dst_right = height, dst_bottom = height;
			Canvas canvas = new Canvas(output);
			final int color = 0xff424242;
			final Paint paint = new Paint();
			final Rect src = new Rect((int) left, (int) top, (int) right,
					(int) bottom);
			final Rect dst = new Rect((int) dst_left, (int) dst_top,
					(int) dst_right, (int) dst_bottom);
			final RectF rectF = new RectF(dst);

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, src, dst, paint);

			return output;
		}
	}

	/**
	 * 将图片转换为圆弧形图
	 * 
	 * @param bitmap
	 * @param ratio
	 *            图片宽高与圆角半径的比值
	 * @return
	 */
	public static Bitmap toRoundCornerAngle(Bitmap bitmap, float ratio) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float left = 0, top = 0, right = width, bottom = height;
		float dst_left = 0, dst_top = 0, dst_right = width, dst_bottom = height;
		Bitmap output = null;
		// ARGB_8888 keeps an alpha channel, so the clipped corners can be transparent.
		output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right,
				(int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top,
				(int) dst_right, (int) dst_bottom);
		final RectF rectF = new RectF(dst);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		// The radii are width/ratio and height/ratio, so a 300x150 image with ratio 15 gets
		// corners of 20 by 10; only the shape's alpha matters for the SRC_IN step.
		canvas.drawRoundRect(rectF, bitmap.getWidth() / ratio,
				bitmap.getHeight() / ratio, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	/**
	 * 获取图片的长度和宽度
	 * 
	 * @param imageView
	 */
	private ImageSize getImageSizeScaleTo(ImageView imageView) {
		// Each axis is chosen in order from the measured size (unless WRAP_CONTENT), the positive
		// layout size, then the screen size, and the result is capped at the stored maximum.
		DisplayMetrics displayMetrics = imageView.getContext().getResources()
				.getDisplayMetrics();
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		int width = lp.width == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : imageView
				.getWidth(); // Get actual image width
		if (width <= 0)
			width = lp.width; // Get layout width parameter
		if (width <= 0)
			width = displayMetrics.widthPixels;
		if (width <= 0 || width > maxImageWidth) {
			width = maxImageWidth;
		}
		// The height follows the same fallbacks; for example, an unmeasured MATCH_PARENT view
		// falls through to displayMetrics.heightPixels.
		int height = lp.height == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : imageView
				.getHeight(); // Get actual image height
		if (height <= 0)
			height = lp.height; // Get layout height parameter
		if (height <= 0)
			height = displayMetrics.heightPixels;
		if (height <= 0 || height > maxImageHeight) {
			height = maxImageHeight;
		}
		return new ImageSize(width, height);
	}

	/**
	 * 预读取图片文件<br>
	 * 按inSampleSize缩小读取，以提升图片处理效率
	 * 
	 * @param is
	 *            预读取文件的InputStream
	 * @param inSampleSize
	 *            采样比例，为空时按1处理
	 * @return
	 */
	public static Bitmap readBitMap(InputStream is, Double inSampleSize) {
		// A null stream returns null without decoding, and decodeStream also returns null for data
		// it cannot decode.
		Bitmap bitmap = null;
		if (is != null) {
			if (inSampleSize == null) {
				inSampleSize = 1.0;
			}
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// RGB_565 uses two bytes per pixel and has no alpha channel.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			// intValue truncates the factor, so 5.4 becomes 5, which BitmapFactory then rounds
			// down to a power of two.
			opt.inSampleSize = inSampleSize.intValue();
			opt.inInputShareable = true;
			bitmap = BitmapFactory.decodeStream(is, null, opt);
		}
		return bitmap;
	}
}
