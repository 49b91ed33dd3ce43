/*
 * Pairs a folder name with the file names in it; the list is stored and returned as the same
 * object, and is null until set.
 */
package com.daldania.xunle.model;

import java.util.ArrayList;

public class FolderContents {
	private ArrayList<String> fileNames;
	private String folderName;

	public ArrayList<String> getFileNames() {
		return fileNames;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFileNames(ArrayList<String> fileNames) {
		this.fileNames = fileNames;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
}
