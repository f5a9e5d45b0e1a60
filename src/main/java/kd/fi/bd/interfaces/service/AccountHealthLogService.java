package kd.fi.bd.interfaces.service;

import java.util.List;

import kd.fi.bd.business.vo.AccountHealthLogVO;

/**
 * Persists account health logs with their entries.
 */
public interface AccountHealthLogService {
    void saveLog(List<AccountHealthLogVO> logList);
}
