/*
 * Writes a downscaled copy of an image that fits inside width×height while keeping its aspect
 * ratio. The source is copied into an ARGB buffer, box-blurred with a kernel sized to the
 * reduction, scaled bilinearly, then written with the first ImageIO writer registered for the
 * destination's suffix.
 */
package com.fenralia.webpf.util;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.ImagingOpException;
import java.awt.image.Kernel;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.apache.commons.io.FilenameUtils;

public class ThumbnailUtil {
    /**
       * サムネイル画像を作成する。
       */
      public static void createThumbnail(File src, File dst, int width, int height) throws IOException, ImagingOpException {
              // 画像ファイルの読み込み
              BufferedImage image = ImageIO.read(src);
              // ImageIO.read returns null when no reader understands the file, so that case
              // becomes an IOException here.
              if (image == null) {
                      throw new IOException("No image reader for " + src);
              }
      
              // 元画像の幅､高さ
              int imageWidth = image.getWidth();
              int imageHeight = image.getHeight();
      
              // ARGB形式の作業用画像に描き写す
              int type = BufferedImage.TYPE_INT_ARGB;
              BufferedImage argbImage = new BufferedImage(imageWidth, imageHeight, type);
              Graphics2D graphics2D = argbImage.createGraphics();
              graphics2D.drawImage(image, 0, 0, null);
              
              // 変換処理のセットアップ
              double xscale = (double) width / (double) imageWidth;
              double yscale = (double) height / (double) imageHeight;
              // The smaller factor keeps both sides within bounds: a 1000×500 image into 200×200
              // gives xscale 0.2, yscale 0.4, scale 0.2, so 200×100.
              double scale = Math.min(xscale, yscale);
              AffineTransform at = AffineTransform.getScaleInstance(scale, scale);
              AffineTransformOp op = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);
              // The target size is truncated toward zero by the int casts.
              BufferedImage thumbnail = new BufferedImage((int) (imageWidth * scale),
                              (int) (imageHeight * scale), argbImage.getType());
              
              //モアレ対策 
              int ksize = Math.max(1, (int) (1 / scale));
              float[] kernel = new float[ksize * ksize]; 
              for (int i = 0; i < ksize*ksize; i++) { 
                      kernel[i] = (1f / ksize) / ksize; 
              } 
              
              Kernel boxKernel = new Kernel(ksize, ksize, kernel);
              // EDGE_NO_OP copies border pixels that the kernel cannot cover without blurring
              // them.
              ConvolveOp moireFilter = new ConvolveOp(boxKernel,ConvolveOp.EDGE_NO_OP,null);
              
              BufferedImage blurredImage = new BufferedImage(imageWidth, imageHeight, type);
              moireFilter.filter(argbImage, blurredImage);
              
              // 縮小の実行
              op.filter(blurredImage, thumbnail);
              
              // ファイル出力
              String ext = FilenameUtils.getExtension(dst.getName());
              Iterator<ImageWriter> writers = ImageIO.getImageWritersBySuffix(ext);
              // If no writer is registered for the suffix, next() throws NoSuchElementException.
              ImageWriter writer = writers.next();
              ImageOutputStream out = ImageIO.createImageOutputStream(dst);
              try {
                      writer.setOutput(out);
                      writer.write(thumbnail);
              } finally {
                      // The stream is closed and the writer disposed even when writing fails.
                      out.close();
                      writer.dispose();
              }
      } 
}
