/*
 * Saves an image to the pictures directory or shares it through a chooser, given either a web URL
 * or a local file path plus an optional file name. The static starters pack both values into an
 * intent, onHandleIntent dispatches by action, and each operation runs in an AsyncTask. Strings
 * matching Patterns.WEB_URL are downloaded through Glide's cache and copied; anything else is
 * copied as a local file. Saving never overwrites an existing file and registers the result with
 * the media scanner, while sharing copies into the temp directory and opens a chooser on the copy.
 * Outcomes are reported with toasts.
 */
package ru.rennorio.pikabuclient.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Patterns;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.util.AndroidUtils;
import ru.rennorio.pikabuclient.util.FileUtils;
import ru.rennorio.pikabuclient.util.PathUtils;

public class ImageFileManipulationsService extends IntentService {
	private static final Object saveLock = new Object();
	private static final Object shareLock = new Object();

	public ImageFileManipulationsService() {
		super("StoreImageFileService");
	}

	/**
	 * An empty or null imageName makes the task take the name from the URL's last path segment.
	 */
	public static void startSaveImage(Context context, String imageUrl, String imageName) {
		Intent intent = new Intent(context, ImageFileManipulationsService.class);
		intent.setAction(ACTION_SAVE_IMAGE);
		intent.putExtra(EXTRA_IMAGE_URL, imageUrl);
		intent.putExtra(EXTRA_IMAGE_NAME, imageName);
		context.startService(intent);
	}

	public static void startShareImage(Context context, String imageUrl, String imageName) {
		Intent intent = new Intent(context, ImageFileManipulationsService.class);
		intent.setAction(ACTION_SHARE_IMAGE);
		intent.putExtra(EXTRA_IMAGE_URL, imageUrl);
		intent.putExtra(EXTRA_IMAGE_NAME, imageName);
		context.startService(intent);
	}

	private static final String ACTION_SAVE_IMAGE = "ru.rennorio.pikabuclient.services.action.save_image";
	private static final String ACTION_SHARE_IMAGE = "ru.rennorio.pikabuclient.services.action.share_image";
	private static final String EXTRA_IMAGE_URL = "ru.rennorio.pikabuclient.services.extra.IMAGE_URL";
	private static final String EXTRA_IMAGE_NAME = "ru.rennorio.pikabuclient.services.extra.EXTRA_IMAGE_NAME";

	@Override
	protected void onHandleIntent(Intent intent) {
		// Null intents and unknown actions are ignored.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_SAVE_IMAGE.equals(action)) {
				final String imageUrl = intent.getStringExtra(EXTRA_IMAGE_URL);
				final String imageName = intent.getStringExtra(EXTRA_IMAGE_NAME);
				saveImage(imageUrl, imageName);
			} else if (ACTION_SHARE_IMAGE.equals(action)) {
				final String imageUrl = intent.getStringExtra(EXTRA_IMAGE_URL);
				final String imageName = intent.getStringExtra(EXTRA_IMAGE_NAME);
				shareImage(imageUrl, imageName);
			}
		}
	}

	private void shareImage(String imageUrl, String imageName) {
		// The fetch runs in doInBackground, and the chooser is started from onPostExecute with the
		// returned file, or not at all when that file is null.
		new AsyncTask<String, Void, File>() {

			@Override
			protected File doInBackground(String... params) {
				return fetchImage(params);
			}

			@Override
			protected void onPostExecute(File file) {
				shareFile(file);
			}

			protected File fetchImage(String... params) {
				// params[0] is the same imageUrl that the code below also reads directly from the
				// enclosing method.
				final Uri baseUri = Uri.parse(params[0]);
				// Without mounted external storage, null is returned with no toast, so sharing
				// silently does nothing.
				if (FileUtils.isExternalStorageMounted()) {
					File tempDirectory = FileUtils.getTempDirectory(ImageFileManipulationsService.this);

					final String fileName;
					if (TextUtils.isEmpty(imageName)) {
						// Example: a URL ending in /pics/cat.png gives the name cat.png.
						fileName = baseUri.getLastPathSegment();
					} else {
						fileName = imageName;
					}

					final File shareFile = new File(tempDirectory, fileName);
					// An old copy with the same name is removed first, so the share always gets
					// freshly copied content.
					if (shareFile.exists()) shareFile.delete();

					if (Patterns.WEB_URL.matcher(imageUrl).matches()) {
						try {
							// Integer.MIN_VALUE is Glide's original-size marker, and get() blocks
							// until the download finishes, which is why this runs off the main
							// thread. The cached file is copied rather than shared directly.
							File fetchedFile = Glide.with(getApplicationContext())
									.load(baseUri)
									.downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
									.get();

							FileUtils.copyFile(fetchedFile, shareFile);
							return shareFile;
						} catch (IOException exception) {
							exception.printStackTrace();
						} catch (InterruptedException exception) {
							exception.printStackTrace();
						} catch (ExecutionException exception) {
							exception.printStackTrace();
						}
						// Reached only after one of the catches, because success returns above.
						AndroidUtils.showToast(getApplicationContext(), getApplicationContext().getString(R.string.str_unable_to_share_files));
					} else {
						//Локальный файл
						try {
							FileUtils.copyFile(imageUrl, shareFile.getAbsolutePath());
							return shareFile;
						} catch (IOException exception) {
							exception.printStackTrace();
							AndroidUtils.showToast(getApplicationContext(), getApplicationContext().getString(R.string.str_unable_to_share_files));
						}
					}
				}
				return null;
			}

			protected void shareFile(File file) {
				if (file != null) {
					Uri uri = Uri.fromFile(file);

					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setData(uri);
					// Example: cat.jpg gives image/jpeg, and cat.png gives image/png.
					shareIntent.setType("image/" + PathUtils.getExtension(file).replace("jpg", "jpeg"));
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

					Intent chooserIntent = Intent.createChooser(shareIntent, getApplicationContext().getString(R.string.share_via));
					// NEW_TASK is needed because the chooser is started from the application
					// context, not from an activity.
					chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					getApplicationContext().startActivity(chooserIntent);
				}
			}

		}.execute(imageUrl);
	}

	private void saveImage(String imageUrl, String imageName) {
		new AsyncTask<String, Void, Void>() {

			@Override
			protected Void doInBackground(String... params) {
				return downloadAndSave(params);
			}

			protected Void downloadAndSave(String... params) {
				Context context = getApplicationContext();
				Uri baseUri = Uri.parse(params[0]);
				String fileBaseName;
				String fileExtension;

				// Example: cat.png splits into extension png and base name cat; the base name is
				// the text left after removing ".png", and the full name is rebuilt below.
				if (TextUtils.isEmpty(imageName)) {
					//Имя не задано - берём его из адреса
					fileExtension = PathUtils.getExtension(baseUri.getLastPathSegment());
					fileBaseName = baseUri.getLastPathSegment().replace("." + fileExtension, "");
				} else {
					fileExtension = PathUtils.getExtension(imageName);
					fileBaseName = imageName.replace("." + fileExtension, "");
				}

				File imageFile = new File(FileUtils.getPicturesDirectory(), fileBaseName + "." + fileExtension);
				// An existing file is never overwritten: the user is shown its path and nothing is
				// fetched.
				if (imageFile.exists()) {
					AndroidUtils.showToast(context, String.format("%s %s", context.getString(R.string.file_already_exist), imageFile.getAbsolutePath()));
				} else if (Patterns.WEB_URL.matcher(imageUrl).matches()) {
					try {
						File fetchedFile = Glide.with(context)
								.load(baseUri)
								.downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
								.get();
						FileUtils.copyFile(fetchedFile, imageFile);
						AndroidUtils.showToast(context, String.format("%s %s", context.getString(R.string.saved_to), imageFile.getAbsoluteFile()));
						// Registering the file lets the media store index it without waiting for a
						// rescan.
						MediaScannerConnection.scanFile(context, new String[]{ imageFile.getPath() }, new String[]{ "image/" + fileExtension }, null);
						// Returning here keeps the error toast below for the caught-exception
						// paths only.
						return null;
					} catch (IOException exception) {
						exception.printStackTrace();
					} catch (InterruptedException exception) {
						exception.printStackTrace();
					} catch (ExecutionException exception) {
						exception.printStackTrace();
					}
					AndroidUtils.showToast(context, context.getString(R.string.str_unexpected_error));
				} else {
					//Локальный файл
					try {
						// Strings that are not URLs are taken as paths of local files and copied
						// as they are.
						FileUtils.copyFile(imageUrl, imageFile.getAbsolutePath());
						AndroidUtils.showToast(context, String.format("%s %s", context.getString(R.string.saved_to), imageFile.getAbsoluteFile()));
						MediaScannerConnection.scanFile(context, new String[]{ imageFile.getPath() }, new String[]{ "image/" + fileExtension }, null);
					} catch (IOException exception) {
						exception.printStackTrace();
						AndroidUtils.showToast(context, context.getString(R.string.str_unexpected_error));
					}
				}
				return null;
			}

		}.execute(imageUrl);
	}

}
