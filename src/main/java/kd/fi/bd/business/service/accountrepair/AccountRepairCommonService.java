package kd.fi.bd.business.service.accountrepair;

import java.util.List;

import kd.fi.bd.accounthealth.accountrepair.repair.AccountRepairContext;
import kd.fi.bd.accounthealth.vo.AccountRepairResVO;

/**
 * Repairs the accounts of the selected check results, for real or as a preview.
 */
public class AccountRepairCommonService {

    public static List<AccountRepairResVO> doRepair(AccountRepairContext ctx) {
        throw new UnsupportedOperationException("account repair needs the database");
    }
}
