/*
 * Checks the check-result list provider on the shared account-health data, plus two currencies and
 * two check results for accounts 21 and 31. Account 21 is set to designated currencies, so its row
 * lists the names of its CNY and USD entries in fseq order, joined by a backslash. Account 31 is
 * set to all currencies and shows the all-currency label instead. Assist-item names come from the
 * shared test data.
 */
package kd.fi.bd.formplugin.account.check;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListField;
import kd.bos.host.HostTestSupport;
import kd.fi.bd.accounthealth.AccountHealthTestData;

class AccountCheckListDataProviderTest {

    @BeforeEach
    void reset() {
        HostTestSupport.reset(1001, 100);
        AccountHealthTestData.insert();
        HostTestSupport.sql("update t_bd_account set facctcurrency = 'descurrency' where fid = 21",
                "update t_bd_account set facctcurrency = 'allcurrency' where fid = 31",
                "insert into t_bd_currency (fid, fnumber) values (1, 'CNY'), (2, 'USD')",
                "insert into t_bd_currency_l (fid, flocaleid, fname) values (1, 'zh_CN', '人民币'), (2, 'zh_CN', '美元')",
                "insert into t_bd_accountcurrency (fentryid, fid, fseq, fcurrencyid) values (1, 21, 1, 1), (2, 21, 2, 2)",
                "insert into t_bd_accountcheckresult (fid, forgid, faccountid, fcategory) values (1, 200, 21, 'asst'), (2, 300, 31, 'asst')");
    }

    @Test
    void rowsShowTheAccountsCurrenciesAndAssistItems() {
        AccountCheckListDataProvider provider = new AccountCheckListDataProvider();
        provider.setEntityId("bd_account_checkresult");
        List<ListField> fields = new ArrayList<>();
        for (String name : new String[] {"accountid_id", "description"}) {
            ListField field = new ListField(name);
            field.setFieldName(name);
            fields.add(field);
        }
        provider.setListFields(fields);
        DynamicObjectCollection rows = provider.getData(0, 10);
        // getData adds two fields to the caller's list, so the two fields passed in become four.
        assertEquals(4, fields.size());
        // Row 0 is the result for org 200 and account 21, and row 1 is the one for org 300 and
        // account 31.
        assertEquals("人民币\\美元 部门\\客户", rows.get(0).get("currencyhelp") + " " + rows.get(0).get("checkitemhelp"));
        assertEquals("所有币种 部门", rows.get(1).get("currencyhelp") + " " + rows.get(1).get("checkitemhelp"));
    }
}
