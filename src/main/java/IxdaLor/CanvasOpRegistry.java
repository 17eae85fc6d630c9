/*
 * Builds a lookup table of canvas drawing instructions keyed by each instruction's getName. A
 * caller takes an instruction from operations by name and applies it. All entries are added in the
 * constructor, and the public map may be changed later by any caller.
 */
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
        // Registration order matters only when two instructions share a name; the one registered
        // later replaces the earlier one in the map.
        register( new SetFillStyleOperation() );
        register( new StrokeStyleCommand() );
        register( new SetLineWidthOp() );
        register( new SetLineCapApi() );
        register( new SetLineJoinOp() );
        register( new SetMiterLimitOp() );
        register( new SetLineDashOp() );
        register( new ArcOp() );
        register( new FillRectOperation() );
        register( new StrokeRectOperation() );
        register( new ClearRect() );
        register( new FillPathOperation() );
        register( new ClipPathOp() );
        register( new StrokePathOp() );
        register( new SetShadowOp() );
        register( new SetGlobalAlphaOp() );
        register( new FontSizeCommand() );
        register( new TextAlignCommand() );
        register( new SetTextBaselineOp() );
        register( new FillTextOp() );
        register( new StrokeTextOperation() );
        register( new DrawImageAction() );
        register( new ScaleCommand() );
        register( new TranslateOperation() );
        register( new TransformOperation() );
        register( new SetFontWeightOp() );
        register( new SetFontFamilyOp() );
        register( new FontStyleCommand() );
        register( new SetTransformOperation() );
        register( new SetGlobalCompositeOperationOp() );
        register( new SetFontOp() );
        register( new RotateOp() );
        register( new RestoreOp() );
        register( new SaveOp() );
        register( new ClearCanvasOp() );
        register( new SetTextDecorationOp() );
        register( new SetLineHeight() );
        register( new PutImageDataOperation() );
    }

    /**
     * 登记一个绘图指令
     *
     * @param op 操作
     */
    private void register(CanvasOp op) {
        // HashMap.put overwrites any existing entry with the same name, so names must be unique
        // for every instruction to stay reachable.
        operations.put( op.getName(), op );
    }
}
