package kd.bos.orm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class OrmTest {
    private static final DBRoute R = DBRoute.of("fi");

    @BeforeEach
    void data() {
        DB.reset();
        DB.execute(R, "insert into t_org_org (fid, fnumber, fisaccounting) values (100, 'o1', '1'), (101, 'o2', '0')");
        DB.execute(R, "insert into t_org_org_l (fid, flocaleid, fname) values (100, 'zh_CN', 'Head'), (101, 'zh_CN', 'Branch')");
        DB.execute(R, "insert into t_bd_accounttable (fid, fnumber, forgid) values (7, 'T1', 100)");
        DB.execute(R, "insert into t_bd_asstacttype (fid, fnumber) values (50, 'A1'), (51, 'A2')");
        DB.execute(R, "insert into t_bd_account (fid, fnumber, faccounttableid, fcreateorgid, fisleaf)"
                + " values (1, '1001', 7, 100, '1'), (2, '1002', 7, 101, '0'), (3, '1003', 7, 101, '1')");
        DB.execute(R, "insert into t_bd_accountasstactitem (fentryid, fid, fseq, fasstactitemid) values (11, 1, 1, 50), (12, 1, 2, 51)");
    }

    @Test
    void queryJoinsDottedPathsAndFilters() {
        QFilter filter = new QFilter("createorg.fisaccounting", "=", true).or("number", "in", new String[] {"1003"});
        DynamicObjectCollection rows = QueryServiceHelper.query("bd_accountview",
                "id, number, createorg.name orgname, accounttable_id, isleaf", filter.toArray(), "number desc");
        assertEquals(2, rows.size());
        assertEquals("1003", rows.get(0).getString("number"));
        assertEquals("Branch", rows.get(0).getString("orgname"));
        assertEquals(7L, rows.get(1).getLong("accounttable_id"));
        assertEquals(Boolean.TRUE, rows.get(1).get("isleaf"));
        assertTrue(QueryServiceHelper.exists("bd_accountview", new QFilter[] {new QFilter("checkitementry.asstactitem.number", "=", "A2")}));
        assertFalse(QueryServiceHelper.exists("bd_accountview", new QFilter[] {new QFilter("id", "in", new ArrayList<>())}));
    }

    @Test
    void saveWritesHeaderLocalesAndEntries() {
        DynamicObject account = BusinessDataServiceHelper.loadSingle(1L, "bd_accountview");
        assertEquals("Head", account.getDynamicObject("createorg").getString("name"));
        DynamicObjectCollection items = account.getDynamicObjectCollection("checkitementry");
        items.remove(0);
        items.get(0).set("seq", 1);
        items.addNew().set("asstactitem", BusinessDataServiceHelper.loadSingle(50L, "bd_asstacttype"));
        account.set("name", "Cash");
        SaveServiceHelper.save(new DynamicObject[] {account});

        List<String> stored = new ArrayList<>();
        for (Row row : DB.queryDataSet("t", R, "select fseq, fasstactitemid from t_bd_accountasstactitem where fid = 1 order by fseq")) {
            stored.add(row.getString("fseq") + ":" + row.getString("fasstactitemid"));
        }
        assertEquals(List.of("1:51", "2:50"), stored);
        assertEquals("Cash", QueryServiceHelper.queryOne("bd_accountview", "name", new QFilter("id", "=", 1L).toArray()).getString("name"));

        DynamicObject table = BusinessDataServiceHelper.newDynamicObject("bd_accounttable");
        table.set("number", "T2");
        SaveServiceHelper.save(new DynamicObject[] {table});
        assertTrue(table.getLong("id") > 0);
        assertEquals(2, QueryServiceHelper.query("bd_accounttable", "id", null).size());
    }

    @Test
    void dataSetGroupsFiltersAndUnions() {
        try (DataSet accounts = QueryServiceHelper.queryDataSet("t", "bd_accountview", "id, createorg, isleaf", null, null)) {
            DataSet grouped = accounts.copy().filter("isleaf = true").groupBy(new String[] {"createorg"}).min("id").finish()
                    .orderBy(new String[] {"createorg"});
            List<String> rows = new ArrayList<>();
            for (Row row : grouped) {
                rows.add(row.getLong("createorg") + ":" + row.getLong("id"));
            }
            assertEquals(List.of("100:1", "101:3"), rows);
            assertEquals(6, accounts.union(accounts.copy()).count("id", false));
            assertEquals(2, accounts.count("createorg", true));
        }
    }
}
