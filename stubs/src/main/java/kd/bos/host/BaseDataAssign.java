// Stand-in of the host platform's API: not part of the product.
package kd.bos.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.AbstractBaseDataCtrlPlugin;

/**
 * The host's assign and unassign of base data to use orgs. The control plug-ins registered for the
 * entity (forms.json "bdctrl") may refuse (data, org) pairs; the others get or lose their use
 * registration (table T + "usereg") and use range (T + "_u"), T being the entity's table.
 * Each method returns one line per pair: what was done or why it was refused.
 */
public class BaseDataAssign {
    private BaseDataAssign() {
    }

    public static List<String> assign(String entity, List<Long> ids, List<Long> orgIds, long assignOrgId) {
        Map<String, String> refused = new LinkedHashMap<>();
        for (AbstractBaseDataCtrlPlugin plugin : plugins(entity)) {
            for (Long orgId : orgIds) {
                if (Boolean.TRUE.equals(plugin.chectDuplicate(entity, orgId, ids))) {
                    ids.forEach(id -> refused.putIfAbsent(key(id, orgId), "a number is already assigned to the org"));
                }
            }
            plugin.assignCheck(ids, orgIds).forEach((id, orgs) ->
                    orgs.forEach(orgId -> refused.putIfAbsent(key(id, orgId), "incomplete account tree")));
            plugin.assignCheckWithDetail(ids, orgIds).forEach((id, reasons) ->
                    reasons.forEach((orgId, reason) -> refused.put(key(id, orgId), reason)));
        }
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        DBRoute route = DBRoute.of(type.getDBRouteKey());
        Map<Long, Long> createOrgs = new HashMap<>();
        for (DynamicObject data : QueryServiceHelper.query(entity, "id,createorg",
                new QFilter[]{new QFilter("id", "in", ids)})) {
            createOrgs.put(data.getLong("id"), data.getLong("createorg"));
        }
        List<String> lines = new ArrayList<>();
        for (Long id : ids) {
            for (Long orgId : orgIds) {
                String reason = refused.get(key(id, orgId));
                if (reason != null) {
                    lines.add(id + " to org " + orgId + ": refused, " + reason);
                    continue;
                }
                unregister(type, route, id, orgId);
                DB.execute(route, "insert into " + type.getAlias() + "usereg (fdataid, fuseorgid, fcreateorgid, "
                        + "fadminorgid, fassignorgid, fisassign) values (?, ?, ?, ?, ?, '1')",
                        id, orgId, createOrgs.getOrDefault(id, 0L), assignOrgId, assignOrgId);
                DB.execute(route, "insert into " + type.getAlias() + "_u (fdataid, fuseorgid) values (?, ?)", id, orgId);
                lines.add(id + " to org " + orgId + ": assigned");
            }
        }
        return lines;
    }

    public static List<String> unassign(String entity, List<Long> ids, List<Long> orgIds) {
        List<Long[]> pairs = new ArrayList<>();
        for (Long id : ids) {
            for (Long orgId : orgIds) {
                pairs.add(new Long[]{id, orgId});
            }
        }
        Map<String, String> refused = new HashMap<>();
        for (AbstractBaseDataCtrlPlugin plugin : plugins(entity)) {
            for (Long[] pair : plugin.unAssignCheck(pairs)) {
                refused.put(key(pair[0], pair[1]), plugin.getClass().getSimpleName());
            }
        }
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        DBRoute route = DBRoute.of(type.getDBRouteKey());
        List<String> lines = new ArrayList<>();
        for (Long[] pair : pairs) {
            String plugin = refused.get(key(pair[0], pair[1]));
            if (plugin != null) {
                lines.add(pair[0] + " from org " + pair[1] + ": refused by " + plugin);
            } else {
                unregister(type, route, pair[0], pair[1]);
                lines.add(pair[0] + " from org " + pair[1] + ": unassigned");
            }
        }
        return lines;
    }

    private static void unregister(MainEntityType type, DBRoute route, Long id, Long orgId) {
        DB.execute(route, "delete from " + type.getAlias() + "usereg where fdataid = ? and fuseorgid = ?", id, orgId);
        DB.execute(route, "delete from " + type.getAlias() + "_u where fdataid = ? and fuseorgid = ?", id, orgId);
    }

    private static List<AbstractBaseDataCtrlPlugin> plugins(String entity) {
        List<AbstractBaseDataCtrlPlugin> plugins = new ArrayList<>();
        for (String name : Forms.registered("bdctrl", entity)) {
            try {
                plugins.add((AbstractBaseDataCtrlPlugin) Class.forName(name).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("control plug-in " + name, e);
            }
        }
        return plugins;
    }

    private static String key(Long id, Long orgId) {
        return id + ":" + orgId;
    }
}
