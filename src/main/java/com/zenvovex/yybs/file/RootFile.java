/*
 * Builds a virtual top-level directory whose children are storage entries rather than real files
 * on disk. createRootFile adds the external storage entry when it is mounted, and the system root
 * directory entry unless its path is already present. The constructor links each entry back to
 * this root as its parent. Because this root reports no parent and getSubFile looks entries up by
 * absolute path, PathBreadcrumb's upward walk stops here.
 */
package com.zenvovex.yybs.file;

import android.app.Activity;
import android.os.Environment;

import com.dsocial.dzpq.all.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("serial")
public class RootFile extends File
{
	private static final long serialVersionUID = 1L;
	/**
	 * Keyed by absolute path; insertion order sets the order returned by list and listFiles.
	 */
	private Map<String, SDFile> mSubs = new LinkedHashMap<String, SDFile>();
	public RootFile(SDFile[] array, Activity context)
	{
		// The File path is just the R.string.phone text, not a real location.
		super(context.getResources().getString(R.string.phone));
		for(SDFile sub : array)
		{
			mSubs.put(sub.getAbsolutePath(), sub);
			sub.setParent(this);
		}
	}

	public static RootFile createRootFile(Activity context)
	{
		Map<String, SDFile> subs = new LinkedHashMap<String, SDFile>();
		// 获取扩展SD卡设备状态
		String state = android.os.Environment.getExternalStorageState();

		// 拥有可读可写权限
		if (state.equals(android.os.Environment.MEDIA_MOUNTED))
		{
			File sdcard = android.os.Environment.getExternalStorageDirectory();
			// The size text joins the sddaxiao label, the formatted total, the sdshengyu label and
			// the formatted available value; the raw available value becomes the entry's length
			// for clearSmallDir.
			String sizeInfo = HIMA_MemeryAdmin.formatSize(HIMA_MemeryAdmin.getExternalTotalSize());
			String size = context.getResources().getString(R.string.sddaxiao)+ sizeInfo;
			long shengyu = HIMA_MemeryAdmin.getExternalAvailableSize();
			size = size + context.getResources().getString(R.string.sdshengyu)+ HIMA_MemeryAdmin.formatSize(shengyu);
			SDFile expandSDCard = new SDFile(sdcard.getAbsolutePath(),
					context.getResources().getString(R.string.kuozhan), size, shengyu);
			subs.put(sdcard.getAbsolutePath(), expandSDCard);
		}
		File root = android.os.Environment.getRootDirectory();
		if (!subs.containsKey(root.getAbsolutePath()))
		{
			String sizeInfo = HIMA_MemeryAdmin.formatSize(HIMA_MemeryAdmin.getDataTotalSize());
			String size = context.getResources().getString(R.string.sddaxiao)+ sizeInfo;
			long shengyu = HIMA_MemeryAdmin.getDataAvailableSize();
			size = size + context.getResources().getString(R.string.sdshengyu)+ HIMA_MemeryAdmin.formatSize(shengyu);
			SDFile phone = new SDFile(root.getAbsolutePath(),
					context.getResources().getString(R.string.neibu), size, shengyu);
			subs.put(root.getAbsolutePath(), phone);
		}
		return new RootFile(subs.values().toArray(new SDFile[0]), context);
	}

	public void clearSmallDir(long len)
	{
		Collection<SDFile> subs = mSubs.values();
		// Iterates over an array copy so that removing from the map mid-loop is allowed; with len
		// 0, entries whose length is 0 are removed.
		for(SDFile sub : subs.toArray(new SDFile[0]))
		{
			if(sub.getLength()<=len)
			{
				mSubs.remove(sub.getAbsolutePath());
			}
		}
	}

	public File getSubFile(String pathName)
	{
		return mSubs.get(pathName);
	}

	@Override
	public boolean exists()
	{
		return true;
	}

	@Override
	public String getParent()
	{
		return null;
	}

	@Override
	public File getParentFile()
	{
		return null;
	}

	@Override
	public String[] list()
	{
		// Returns full paths, not the child names that File.list gives.
		List<String> subs = new ArrayList<String>();
		for(SDFile sub : mSubs.values())
		{
			subs.add(sub.getAbsolutePath());
		}
		return subs.toArray(new String[0]);
	}

	@Override
	public File[] listFiles()
	{
		return mSubs.values().toArray(new SDFile[0]);
	}

	@Override
	public boolean isFile()
	{
		return false;
	}

	@Override
	public boolean isDirectory()
	{
		return true;
	}
}
