/*
 * Serializable holder for one file entry's name, path, type, title, progress value and two
 * selection flags. Its identity is the path alone: equals compares filePath and hashCode hashes
 * it, so two entries for the same path collide in sets and maps whatever their other fields hold.
 */
package com.tallatix.android.ui.view.search.file;

import java.io.Serializable;

public class FileInfo implements Serializable {

	private static final long serialVersionUID = 4591698646088400729L;
	private String fileName;
	private String filePath;
	private String fileType;
	private float progress;
	/**
	 * Kept apart from checked; neither flag takes part in equals or hashCode.
	 */
	private boolean selected = false;
	private boolean checked;
	private String title;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null) {
			if (obj instanceof FileInfo) {
				FileInfo fobj = (FileInfo) obj;
				// Only the path decides equality; name, type, title, progress and both flags are
				// ignored.
				return getFilePath().equals(fobj.getFilePath());
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// A null path hashes to 0, which keeps hashCode consistent with the path-based equals.
		return filePath == null ? 0 : filePath.hashCode();
	}

	public String getFilePath() {
		return filePath;
	}

	@Override
	public String toString() {
		return "FileInfo [filePath=" + filePath + "]";
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
