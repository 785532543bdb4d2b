/*
 * A storage location shown under an alias name, carrying a display size text and a separate length
 * value that RootFile.clearSmallDir compares.
 */
package com.zenvovex.yybs.file;

import java.io.File;

@SuppressWarnings("serial")
public class SDFile extends File
{
	private static final long serialVersionUID = 1L;
	private String mAliasName;
	private String mFileSize;
	private File mParent;
	private long mShengYu;

	public SDFile(String pathName, String aliasName, String size, long shengyu)
	{
		super(pathName);
		this.mAliasName = aliasName;
		this.mFileSize= size;
		this.mShengYu = shengyu;
	}

	/**
	 * Separate from File.length, which still reports the real file.
	 */
	public long getLength()
	{
		return mShengYu;
	}

	@Override
	public String getName()
	{
		return mAliasName;
	}

	@Override
	public String getParent()
	{
		// Requires setParent to have been called first, as RootFile's constructor does.
		return mParent.getAbsolutePath();
	}

	@Override
	public File getParentFile()
	{
		return mParent;
	}
	
	public String getSize()
	{
		return mFileSize;
	}

	public void setParent(File file)
	{
		this.mParent = file;
	}
}
