/*
 * Tests the account list data provider against five seeded accounts in table 7, with currency and
 * assist-item entries. One test opens a list form whose plug-in installs the provider and reads
 * the rendered rows. The other builds providers directly, pages through them and reads the total
 * count. Helper columns join an account's currency names and assist-item names with a backslash,
 * in fseq order. The last column keeps only the items flagged for checking. The all-currency
 * setting shows a fixed label, and nocurrency or a null setting shows null.
 */
package kd.fi.bd.formplugin.account;

import static kd.bos.host.HostTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.HostTestSupport;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

class AccListDataProviderTest {

    /** The absent account list plug-in's part: a provider on the list's entity, fields and filters. */
    private static AccListDataProvider provider(FormView list, QFilter... filters) {
        // The entity id, list fields, filters and query builder set below are the inputs getData
        // and getMaxCount work from. Each test therefore builds a new provider per page read.
        AccListDataProvider provider = new AccListDataProvider(list);
        List<ListField> fields = new ArrayList<>();
        for (String name : new String[] {"number", "name"}) {
            ListField field = new ListField(name);
            field.setFieldName(name);
            fields.add(field);
        }
        provider.setEntityId("bd_accountview");
        provider.setListFields(fields);
        provider.setQFilters(new ArrayList<>(List.of(filters)));
        provider.setQueryBuilder(new QueryBuilder("id,number,name", filters, "number"));
        return provider;
    }

    /**
     * Flattens each row to its number and its three helper columns, and joins rows with "; ". A
     * page with no rows therefore gives the empty string.
     */
    private static String text(DynamicObjectCollection rows) {
        List<String> lines = new ArrayList<>();
        for (DynamicObject row : rows) {
            lines.add(row.getString("number") + " " + row.getString("currencyhelp") + " " + row.getString("checkitemhelp")
                + " " + row.getString("acitemhelp"));
        }
        return String.join("; ", lines);
    }

    /** The account list's plug-in, which the checkout does not hold: it lists through the provider. */
    public static class AccountListPlugin extends AbstractListPlugin {
        /**
         * Swapping in the provider here is what makes the opened list render the helper columns.
         */
        @Override
        public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
            args.setListDataProvider(new AccListDataProvider(getView()));
        }
    }

    @BeforeEach
    void data() {
        Host.reset();
        sql("insert into t_bd_currency (fid, fnumber) values (31, 'CNY'), (32, 'USD')");
        sql("insert into t_bd_currency_l (fid, flocaleid, fname) values (31, 'zh_CN', 'Yuan'), (32, 'zh_CN', 'Dollar')");
        sql("insert into t_bd_asstacttype (fid, fnumber) values (51, 'C'), (52, 'S')");
        sql("insert into t_bd_asstacttype_l (fid, flocaleid, fname) values (51, 'zh_CN', 'Customer'), (52, 'zh_CN', 'Supplier')");
        // 1001 and 1122 are shared and audited, 1002 and 1122 are used by org 100, 2202 only by 200,
        // 1003 is shared but not audited.
        sql("insert into t_bd_account (fid, fnumber, faccounttableid, fctrlstrategy, fstatus, facctcurrency) values"
            + " (1, '1001', 7, '5', 'C', 'allcurrency'), (2, '1002', 7, '1', 'C', 'descurrency'),"
            + " (3, '1122', 7, '5', 'C', 'nocurrency'), (4, '2202', 7, '1', 'C', null), (5, '1003', 7, '5', 'A', null)");
        sql("insert into t_bd_account_u (fdataid, fuseorgid) values (2, 100), (3, 100), (4, 200)");
        // The currency entries for 1002 are stored out of sequence: Yuan at seq 2 and Dollar at
        // seq 1. The expected "Dollar\Yuan" therefore shows ordering by fseq, not by id.
        sql("insert into t_bd_accountcurrency (fentryid, fid, fseq, fcurrencyid) values (11, 2, 2, 31), (12, 2, 1, 32)");
        // Only Supplier on 1002 and Customer on 1122 have fenaccheck '1'. Those are the names the
        // acitemhelp column shows. Customer on 1002 ('0') appears only in checkitemhelp.
        sql("insert into t_bd_accountasstactitem (fentryid, fid, fseq, fasstactitemid, fenaccheck) values"
            + " (21, 2, 1, 51, '0'), (22, 2, 2, 52, '1'), (23, 3, 1, 51, '1')");
    }

    @Test
    void listOfOneUseOrgShowsItsAccountsWithTheirHelperColumns() {
        // Defines a list form over the account view that carries the plug-in above, so opening it
        // goes through beforeCreateListDataProvider.
        HostTestSupport.defineForm("test_accountlist", "{\"entity\": \"bd_accountview\", \"list\": true, \"orderBy\": \"number\","
            + " \"listFields\": [\"number\"], \"plugins\": [\"" + AccountListPlugin.class.getName() + "\"]}");
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("test_accountlist");
        parameter.getListFilterParameter().getQFilters().add(new QFilter("useorg.id", "=", 100L));
        FormView list = Host.open(parameter);
        // 1001 shows the all-currency label, 1002 its two currencies and two items, and 1122 no
        // currency (nocurrency) but its checked item Customer.
        assertEquals(List.of("row: 1 | 1001 | 所有币种 | null | null", "row: 2 | 1002 | Dollar\\Yuan | Customer\\Supplier | Supplier",
            "row: 3 | 1122 | null | Customer | Customer"), list.shown().stream().filter(line -> line.startsWith("row: ")).collect(Collectors.toList()));
    }

    @Test
    void pagesOfOneUseOrgCountEachAccountOnce() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("bd_accountview");
        FormView list = Host.open(parameter);
        QFilter useOrg = new QFilter("useorg.id", "=", 100L);
        QFilter table = new QFilter("accounttable.id", "=", 7L);

        // Page 0 of size 2 gives the first two accounts by number. getMaxCount then reports 3
        // because 1122 is counted once, although it is both shared and registered to org 100.
        AccListDataProvider provider = provider(list, useOrg, table);
        assertEquals("1001 所有币种 null null; 1002 Dollar\\Yuan Customer\\Supplier Supplier", text(provider.getData(0, 2)));
        assertEquals(3, provider.getMaxCount());
        // A fresh provider reads the page starting at 2, which holds only the third account, 1122.
        assertEquals("1122 null Customer Customer", text(provider(list, useOrg, table).getData(2, 2)));
        // A page past the end is empty, and the count stays.
        AccListDataProvider past = provider(list, useOrg, table);
        assertEquals("", text(past.getData(4, 2)));
        assertEquals(3, past.getMaxCount());
        // Without a single use org the list's own count is reported again.
        AccListDataProvider all = provider(list, table);
        all.getData(0, 2);
        // With no use-org filter, all five accounts in table 7 are counted, including the
        // unaudited 1003 and org 200's 2202.
        assertEquals(5, all.getMaxCount());
    }
}
