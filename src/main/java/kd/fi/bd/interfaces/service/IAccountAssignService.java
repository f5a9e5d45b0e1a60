package kd.fi.bd.interfaces.service;

import java.util.Map;
import java.util.Set;

import kd.fi.bd.assign.AssignResult;

/**
 * Assignment of accounts to use orgs.
 */
public interface IAccountAssignService {
    AssignResult doUnAssign(long useOrgId, long accountTableId, Map<Long, Set<String>> orgIdToAccountNumbers);
}
