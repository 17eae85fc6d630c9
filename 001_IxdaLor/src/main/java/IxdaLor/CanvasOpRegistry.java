package IxdaLor;

import java.util.HashMap;
import java.util.Map;

/**
 * 绘图指令注册表
 * 把所有画布绘图指令按名字登记，之后按名字找到对应指令交给它去绘图
 */
public class CanvasOpRegistry {

    /**
     * 指令名到绘图指令的映射
     */
    public Map<String, CanvasOp> operations = new HashMap<>();

    /**
     * 登记全部绘图指令
     */
    public CanvasOpRegistry() {
        // Each op is stored under its getName() key. If two ops share a name, the one registered
        // later replaces the earlier one, so order matters only in that case.
        register( new SetFillStyleOp() );
        register( new SetStrokeStyleOp() );
        register( new SetLineWidthOp() );
        register( new SetLineCapOp() );
        register( new SetLineJoinOp() );
        register( new SetMiterLimitOp() );
        register( new SetLineDashOp() );
        register( new ArcOp() );
        register( new FillRectOp() );
        register( new StrokeRectOp() );
        register( new ClearRectOp() );
        register( new FillPathOp() );
        register( new ClipPathOp() );
        register( new StrokePathOp() );
        register( new SetShadowOp() );
        register( new SetGlobalAlphaOp() );
        register( new SetFontSizeOp() );
        register( new SetTextAlignOp() );
        register( new SetTextBaselineOp() );
        register( new FillTextOp() );
        register( new StrokeTextOp() );
        register( new DrawImageOp() );
        register( new ScaleOp() );
        register( new TranslateOp() );
        register( new TransformOp() );
        register( new SetFontWeightOp() );
        register( new SetFontFamilyOp() );
        register( new SetFontStyleOp() );
        register( new SetTransformOp() );
        register( new SetGlobalCompositeOperationOp() );
        register( new SetFontOp() );
        register( new RotateOp() );
        register( new RestoreOp() );
        register( new SaveOp() );
        register( new ClearCanvasOp() );
        register( new SetTextDecorationOp() );
    }

    /**
     * 登记一个绘图指令
     *
     * @param op 操作
     */
    private void register(CanvasOp op) {
        // HashMap.put replaces any op already stored under this name. Lookups by name then reach
        // only the last one registered.
        operations.put( op.getName(), op );
    }
}
