/*
 * Profile service contract, registered by its implementation, offering one call that deletes album
 * photos.
 */
package com.daldania.xunle.service.profile;

import com.daldania.xunle.core.MCException;

public interface IProfileManagementService {
    /**
     * 删除相册里面的照片
     */
    boolean deleteAlbum(String userId, String data) throws MCException;
}
