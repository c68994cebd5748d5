/*
 * Checks three cache DAOs against the test database: AdvertDao picks the advert shown for a type,
 * CdnBackupDao keeps and looks up backup addresses, and RequestIntervalDao stores when a request
 * last ran for an object. Each test also reads back through a fresh DAO, so what is checked is
 * what the database holds, not state kept in one DAO object.
 */
package com.tallatix.android.common.database.ormlite.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tallatix.android.common.database.ormlite.table.AdvertModel;
import com.tallatix.android.common.database.ormlite.table.CdnBackupModel;
import com.tallatix.android.provider.advert.Advert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The cached own adverts, CDN backups and request times.
 */
@RunWith(RobolectricTestRunner.class)
public class AdCacheDaoTest {

    /**
     * An advert of the given type whose image name is derived from its id; for example, a1 gets
     * a1.png.
     */
    private static AdvertModel advert(int type, String advertId) {
        AdvertModel model = new AdvertModel();
        model.setType(type);
        model.setAdvertId(advertId);
        model.setImageUrl(advertId + ".png");
        return model;
    }

    /** AbstractReadAdvertView shows Advert.fromRecords(queryByType(its type)). */
    @Test
    public void readerAdvertIsTheFirstStoredOfItsType() {
        AdvertDao dao = new AdvertDao();
        dao.insertOrUpdate(advert(6, "a1"));
        dao.insertOrUpdate(advert(3, "b1"));
        dao.insertOrUpdate(advert(6, "a2"));

        // a1 and a2 share type 6, and fromRecords on that query gives a1, the one stored first.
        // For type 9, where nothing is stored, it gives null.
        assertEquals("a1", Advert.fromRecords(new AdvertDao().queryByType(6)).advertId);
        assertEquals("b1", Advert.fromRecords(dao.queryByType(3)).advertId);
        assertNull(Advert.fromRecords(dao.queryByType(9)));
    }

    @Test
    public void cdnBackupsAreKeptOncePerAddressAndFoundByTypeOrHost() {
        CdnBackupDao dao = new CdnBackupDao();
        dao.saveCdnBackup(new CdnBackupModel("https://cdn1.example/img", "img", "https://dns.example/d"));
        dao.saveCdnBackup(new CdnBackupModel("https://cdn2.example/txt", "txt", null));
        // This save repeats the first address with another type and no httpdns. The count of 2 and
        // the lookups below show the first record is kept unchanged.
        dao.saveCdnBackup(new CdnBackupModel("https://cdn1.example/img", "other", null));

        CdnBackupDao reader = new CdnBackupDao();
        assertEquals(2, reader.queryAll().size());
        assertEquals("https://cdn2.example/txt", reader.queryByCdnType("txt").getCdnUrl());
        // Looked up by the host alone, so queryByCdnUrl matches part of the stored address.
        CdnBackupModel byHost = reader.queryByCdnUrl("cdn1.example");
        assertEquals("img", byHost.getCdnType());
        assertEquals("https://dns.example/d", byHost.getHttpdns());
        assertEquals("https://cdn1.example/img", reader.queryFirstRecord().getCdnUrl());
    }

    @Test
    public void requestTimeIsRecordedPerObjectAndRequest() {
        RequestIntervalDao dao = new RequestIntervalDao();
        // 0 stands for a request never made.
        assertEquals(0L, dao.getLatestUpdate("42", "book_detail"));
        long before = System.currentTimeMillis();
        dao.saveLatestUpdate("42", "book_detail");

        long latest = new RequestIntervalDao().getLatestUpdate("42", "book_detail");
        assertTrue(latest >= before && latest <= System.currentTimeMillis());
        // A difference in either part of the key, object or request, gives no record.
        assertEquals(0L, dao.getLatestUpdate("42", "chapter_list"));
        assertEquals(0L, dao.getLatestUpdate("43", "book_detail"));
    }
}
