package com.crm.base.utils;

import cn.hutool.core.collection.CollUtil;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class TreeUtils {

    private TreeUtils() {
        // 禁止实例化
    }

    /**
     * 将列表转换为树形结构
     *
     * @param tList     原始列表
     * @param getIdFn   获取节点ID的方法引用 (如 YourEntity::getId)
     * @param getPidFn  获取节点父ID的方法引用 (如 YourEntity::getPid)
     * @param setChild  设置子节点的方法引用 (如 YourEntity::setChildren)
     * @param <T>       树形节点数据类型（需包含自定义属性，如子节点集合）
     * @param <R>       主键类型
     * @return 树形结构列表
     */
    public static <T, R> List<T> buildTree(
            List<T> tList,
            Function<T, R> getIdFn,
            Function<T, R> getPidFn,
            BiConsumer<T, List<T>> setChild
    ){
        if (CollUtil.isEmpty(tList)) {
            return new ArrayList<>();
        }

        // 存储所有节点ID，用于判断是否为根节点
        Set<R> idSet = new HashSet<>();
        for (T t : tList) {
            idSet.add(getIdFn.apply(t));
        }

        // 构建父ID -> 子节点列表的映射
        Map<R, List<T>> childrenMap = new HashMap<>();

        // 存储根节点
        List<T> returnList = new ArrayList<>();

        // 构建映射关系
        for (T t : tList) {
            R pid = getPidFn.apply(t);
            childrenMap.computeIfAbsent(pid, k -> new ArrayList<>()).add(t);
        }

        // 遍历处理所有节点
        for (T t : tList) {
            // 设置当前节点的子节点（无子节点则设为空列表）
            setChild.accept(t, childrenMap.getOrDefault(getIdFn.apply(t), new ArrayList<>()));

            // 若为根节点（父ID不在所有ID中），加入结果列表
            if (!idSet.contains(getPidFn.apply(t))) {
                returnList.add(t);
            }
        }

        // 若未找到根节点，返回原始列表
        if (returnList.isEmpty()) {
            return tList;
        }

        return returnList;
    }

    /**
     * 将树形结构转换为列表（扁平化）
     *
     * @param list       树形结构列表
     * @param getChildFn 获取子节点列表的方法引用 (如 YourEntity::getChildren)
     * @param <T>        树形节点数据类型（包含子节点集合属性）
     * @return 扁平化的列表
     */
    public static <T> List<T> tree2List(List<T> list, Function<T, List<T>> getChildFn) {
        List<T> res = Lists.newArrayList();

        if (CollUtil.isEmpty(list)) {
            return res;
        }

        for (T node : list) {
            List<T> childList = getChildFn.apply(node);

            // 添加当前节点
            res.add(node);

            // 递归处理子节点
            if (CollUtil.isNotEmpty(childList)) {
                res.addAll(tree2List(childList, getChildFn));
            }
        }

        return res;
    }
}
