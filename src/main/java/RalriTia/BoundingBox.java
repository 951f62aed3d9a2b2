package RalriTia;

/// <summary>A bounding box given by its x and y ranges.</summary>
class BoundingBox
{
    ///<summary>The minimum x value of the bounding box.</summary>
    double minX;

    ///<summary>The maximum x value of the bounding box.</summary>
    double maxX;

    ///<summary>The minimum y value of the bounding box.</summary>
    double minY;

    ///<summary>The maximum y value of the bounding box.</summary>
    double maxY;
}
