package app.background;

import app.coroutine.InterceptingContinuation;
import functions.BinaryFunction;

import kotlinx.coroutines.flow.Flow;

/**
 * DataStore 存储定义
 */
public interface DataStore {
    /**
     * 获取存储变更的 Flow
     */
    Flow getData();

    /**
     * 使用函数更新存储
     * @param transform 转换函数
     * @return 更新后的值
     */
    Object update(BinaryFunction transform, InterceptingContinuation continuation);
}
